/*
 * Typed login options: optional scope and state plus success, fail and complete callbacks, each
 * nullable so callers may omit any.
 */
package uts.sdk.modules.sysanorDouyinAuth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

open class DouyinAuthLoginOptions(
	/** 授权 scope */
	var scope: String? = null,
	/** 授权 state */
	var state: String? = null,
	var success: ((res: DouyinAuthSuccess) -> Unit)? = null,
	var fail: ((error: UniError) -> Unit)? = null,
	var complete: ((res: Any) -> Unit)? = null
) : UTSObject()
