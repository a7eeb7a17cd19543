/*
 * JSON-object form of DouyinShareLinkOptions, with callbacks typed as UTSCallback.
 */
package uts.sdk.modules.sysanorDouyinShare

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DouyinShareLinkOptionsJSONObject : UTSJSONObject() {
	/**
	 * Title and url are lateinit: reading either before assignment throws.
	 */
	lateinit var title: String
	var description: String? = null
	lateinit var url: String
	var coverUrl: String? = null
	var state: String? = null
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
	var complete: UTSCallback? = null
}
