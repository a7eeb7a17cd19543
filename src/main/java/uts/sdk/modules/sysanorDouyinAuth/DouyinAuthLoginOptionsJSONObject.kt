/*
 * JSON-object form of the login options, holding callbacks as UTSCallback values instead of typed
 * lambdas.
 */
package uts.sdk.modules.sysanorDouyinAuth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DouyinAuthLoginOptionsJSONObject : UTSJSONObject() {
	var scope: String? = null
	var state: String? = null
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
	var complete: UTSCallback? = null
}
