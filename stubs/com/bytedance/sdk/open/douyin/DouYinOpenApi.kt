// Stand-in for the Douyin Open SDK and the Douyin app (neither is served). Each call prints one
// line of what it got and answers as the Douyin app would: it starts the request's
// callerLocalEntry activity in the caller's package with the response in the intent, and
// handleIntent reads that response back for the entry activity.
package com.bytedance.sdk.open.douyin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject
import java.util.UUID

object DouYinOpenApiFactory {
	private var config: DouYinOpenSDKConfig? = null

	/** Only a test's own call sets this: the errorCode of the next answer, e.g. -2 (cancel). */
	@Volatile
	var nextErrorCode: Int = 0

	fun initConfig(config: DouYinOpenSDKConfig): Boolean {
		this.config = config
		return true
	}

	/** Null until initConfig has been called. */
	fun create(activity: Activity): DouYinOpenApi? = if (config == null) null else DouYinOpenApi(activity)
}

class ShareToContact {
	class Request : BaseReq() {
		var mState: String? = null
		var htmlObject: ContactHtmlObject? = null
	}
}

class DouYinOpenApi(private val activity: Activity) {

	fun authorize(request: Authorization.Request): Boolean {
		println("[Douyin stand-in] authorize scope=${request.scope} state=${request.state}")
		return answer(request, "auth", request.state, null, request.scope)
	}

	fun isAppSupportShareToContacts(): Boolean = isDouyinInstalled()

	fun isSupportApi(major: Int, minor: Int): Boolean = isDouyinInstalled()

	fun shareToContacts(request: ShareToContact.Request): Boolean {
		println("[Douyin stand-in] shareToContacts title=${request.htmlObject?.mTitle} url=${request.htmlObject?.mHtml}")
		return answer(request, "share", request.mState, null, null)
	}

	/** Opens each media path through the ContentResolver first, as the Douyin app does. */
	fun share(request: Share.Request): Boolean {
		val paths = when (val media = request.mMediaContent?.mMediaObject) {
			is ImageObject -> media.mImagePaths
			is VideoObject -> media.mVideoPaths
			else -> null
		} ?: arrayListOf()
		println("[Douyin stand-in] share paths=$paths title=${request.shareParam?.titleObject?.title} " +
			"hashtags=${request.mHashTagList ?: "[]"} microAppId=${request.mMicroAppInfo?.mAppId} shareToType=${request.shareToType}")
		val unreadable = paths.firstOrNull { path ->
			try {
				activity.contentResolver.openInputStream(Uri.parse(path))!!.use { it.read() }
				false
			} catch (e: Exception) {
				true
			}
		}
		return answer(request, "share", request.mState, unreadable?.let { "cannot read media: $it" }, null)
	}

	/** Calls onResp with the response in the intent, or onErrorIntent for an intent with none. */
	fun handleIntent(intent: Intent?, eventHandler: IApiEventHandler): Boolean {
		val type = intent?.getStringExtra(KEY_TYPE)
		if (intent == null || type == null) {
			eventHandler.onErrorIntent(intent)
			return false
		}
		val state = intent.getStringExtra(KEY_STATE)
		val response = if (type == "auth") {
			Authorization.Response().apply {
				this.state = state
				authCode = intent.getStringExtra(KEY_AUTH_CODE)
				grantedPermissions = intent.getStringExtra(KEY_GRANTED)
			}
		} else {
			Share.Response().apply { this.state = state }
		}
		response.errorCode = intent.getIntExtra(KEY_ERROR_CODE, 0)
		response.errorMsg = intent.getStringExtra(KEY_ERROR_MSG)
		eventHandler.onResp(response)
		return true
	}

	private fun isDouyinInstalled(): Boolean = listOf("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite").any {
		try {
			activity.packageManager.getPackageInfo(it, 0)
			true
		} catch (e: Exception) {
			false
		}
	}

	/** An error message makes the answer a failure (-1) unless a test set another code. */
	private fun answer(request: BaseReq, type: String, state: String?, errorMsg: String?, granted: String?): Boolean {
		var errorCode = DouYinOpenApiFactory.nextErrorCode
		DouYinOpenApiFactory.nextErrorCode = 0
		if (errorCode == 0 && errorMsg != null) errorCode = -1
		val intent = Intent().setClassName(activity.packageName, request.callerLocalEntry ?: return false)
			.putExtra(KEY_TYPE, type)
			.putExtra(KEY_STATE, state)
			.putExtra(KEY_ERROR_CODE, errorCode)
			.putExtra(KEY_ERROR_MSG, errorMsg ?: if (errorCode == 0) "" else "error $errorCode")
		if (errorCode == 0 && granted != null) {
			intent.putExtra(KEY_AUTH_CODE, UUID.randomUUID().toString().replace("-", ""))
				.putExtra(KEY_GRANTED, granted)
		}
		activity.startActivity(intent)
		return true
	}

	private companion object {
		const val KEY_TYPE = "douyin.type"
		const val KEY_STATE = "douyin.state"
		const val KEY_ERROR_CODE = "douyin.errorCode"
		const val KEY_ERROR_MSG = "douyin.errorMsg"
		const val KEY_AUTH_CODE = "douyin.authCode"
		const val KEY_GRANTED = "douyin.grantedPermissions"
	}
}
