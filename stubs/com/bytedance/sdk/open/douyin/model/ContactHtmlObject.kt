// Stand-in for the Douyin Open SDK's web link for contacts (the SDK is not served).
package com.bytedance.sdk.open.douyin.model

class ContactHtmlObject {
	var mTitle: String? = null
	var mDiscription: String? = null
	var mHtml: String? = null
	var mThumbUrl: String? = null

	fun setTitle(title: String) { mTitle = title }

	fun setDiscription(discription: String) { mDiscription = discription }

	fun setHtml(html: String) { mHtml = html }

	fun setThumbUrl(thumbUrl: String) { mThumbUrl = thumbUrl }
}
