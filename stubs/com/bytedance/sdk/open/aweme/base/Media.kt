// Stand-in for the Douyin Open SDK's share content types (the SDK is not served).
package com.bytedance.sdk.open.aweme.base

class ImageObject {
	var mImagePaths: ArrayList<String>? = null
}

class VideoObject {
	var mVideoPaths: ArrayList<String>? = null
}

class MediaContent {
	/** An ImageObject or a VideoObject. */
	var mMediaObject: Any? = null
}

class TitleObject {
	var title: String? = null
}

class ShareParam {
	var titleObject: TitleObject? = null
}

class MicroAppInfo {
	var mAppId: String? = null
	var mAppTitle: String? = null
	var mAppUrl: String? = null
	var mDescription: String? = null
	var mThirdAppSchema: String? = null

	fun setAppId(appId: String) { mAppId = appId }

	fun setAppTitle(appTitle: String) { mAppTitle = appTitle }

	fun setAppUrl(appUrl: String) { mAppUrl = appUrl }

	fun setDescription(description: String) { mDescription = description }

	fun setThirdAppSchema(thirdAppSchema: String) { mThirdAppSchema = thirdAppSchema }
}
