/*
 * Wraps the Douyin Open SDK with a one-time init using the client key, an installed check across
 * the main and lite apps, and an authorize call whose result arrives later. authorize keeps a
 * single pending callback. DouyinAuthEntryActivity ends the flow through dispatchResult or
 * dispatchError, which take that callback and clear it. Every outcome reaches the caller as a JSON
 * string built by buildResult.
 */
package uts.sdk.modules.sysanorDouyinAuth

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import org.json.JSONObject

/**
 * 抖音开放平台 Android SDK 薄封装。
 */
object DouyinAuthNative {

	private const val DOUYIN_PACKAGE = "com.ss.android.ugc.aweme"
	private const val DOUYIN_LITE_PACKAGE = "com.ss.android.ugc.aweme.lite"

	private var inited = false
	private var pendingCallback: ((String) -> Unit)? = null

	fun init(context: Context, clientKey: String) {
		// Later calls, even with another clientKey, are ignored.
		if (inited) return
		val config = DouYinOpenSDKConfig.Builder()
			.context(context)
			.clientKey(clientKey)
			.build()
		DouYinOpenApiFactory.initConfig(config)
		inited = true
	}

	fun isInited(): Boolean = inited

	fun isDouyinInstalled(context: Context): Boolean {
		return isPackageInstalled(context, DOUYIN_PACKAGE) ||
			isPackageInstalled(context, DOUYIN_LITE_PACKAGE)
	}

	private fun isPackageInstalled(context: Context, packageName: String): Boolean {
		return try {
			// getPackageInfo throws when the package is absent, which reads as not installed.
			context.packageManager.getPackageInfo(packageName, 0)
			true
		} catch (error: Throwable) {
			false
		}
	}

	fun authorize(
		activity: Activity,
		scope: String,
		state: String,
		callback: (String) -> Unit
	) {
		// Stored before authorize so the entry activity can find it; a second authorize before a
		// reply replaces the first callback, which then never fires.
		pendingCallback = callback
		try {
			val request = Authorization.Request()
			request.scope = scope
			request.state = state
			// 授权结果回跳到 DouyinAuthEntryActivity
			request.callerLocalEntry = DouyinAuthEntryActivity::class.java.canonicalName

			val api = DouYinOpenApiFactory.create(activity)
			if (api == null) {
				pendingCallback = null
				callback(buildResult(false, "", state, "", -1, "DouYinOpenApiFactory.create 返回 null"))
				return
			}
			api.authorize(request)
		} catch (error: Throwable) {
			pendingCallback = null
			callback(buildResult(false, "", state, "", -1, error.message ?: error.toString()))
		}
	}

	fun dispatchResult(resp: Authorization.Response) {
		// Read and cleared together, so only the first dispatch after authorize reaches the
		// caller.
		val callback = pendingCallback
		pendingCallback = null
		val success = resp.isSuccess()
		val errorMsg = try { resp.errorMsg ?: "" } catch (_: Throwable) { "" }
		val line = buildResult(
			success,
			resp.authCode ?: "",
			resp.state ?: "",
			resp.grantedPermissions ?: "",
			resp.errorCode,
			errorMsg
		)
		callback?.invoke(line)
	}

	fun dispatchError(message: String, state: String = "") {
		val callback = pendingCallback
		pendingCallback = null
		callback?.invoke(buildResult(false, "", state, "", -1, message))
	}

	private fun buildResult(
		isSuccess: Boolean,
		authCode: String,
		state: String,
		grantedPermissions: String,
		errorCode: Int,
		errorMsg: String
	): String {
		val obj = JSONObject()
		// Example failure: isSuccess "0", authCode "", errorCode -1, errorMsg "onErrorIntent";
		// isSuccess is a string while errorCode stays a number.
		obj.put("isSuccess", if (isSuccess) "1" else "0")
		obj.put("authCode", authCode)
		obj.put("state", state)
		obj.put("grantedPermissions", grantedPermissions)
		obj.put("errorCode", errorCode)
		obj.put("errorMsg", errorMsg)
		return obj.toString()
	}
}
