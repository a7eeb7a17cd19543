/*
 * Mirrors DouyinPublishOptions as a UTSJSONObject, with the three callbacks held as UTSCallback
 * instead of typed lambdas.
 */
package uts.sdk.modules.sysanorDouyinShare

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DouyinPublishOptionsJSONObject : UTSJSONObject() {
	/**
	 * Lateinit, so reading mediaType before it is assigned throws.
	 */
	lateinit var mediaType: Number
	var imagePaths: UTSArray<String>? = null
	var videoPath: String? = null
	var title: String? = null
	var hashtags: UTSArray<String>? = null
	var publishStory: Boolean? = null
	var microApp: DouyinMicroAppAnchor? = null
	var state: String? = null
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
	var complete: UTSCallback? = null
}
