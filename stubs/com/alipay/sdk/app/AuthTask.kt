// Stand-in for Alipay's AuthTask (a sign-in service, not served): authV2 answers like a signed-in
// Alipay app, with an auth code it makes and the app_id, scope and target_id read from authInfo.
package com.alipay.sdk.app

import android.app.Activity
import java.util.UUID

class AuthTask(private val activity: Activity) {

	fun authV2(authInfo: String, isShowLoading: Boolean): Map<String, String> {
		nextAnswer?.let {
			nextAnswer = null
			return it
		}
		val info = authInfo.split("&").associate { it.substringBefore("=") to it.substringAfter("=", "") }
		val fields = linkedMapOf(
			"success" to "true",
			"result_code" to "200",
			"app_id" to info["app_id"],
			"auth_code" to UUID.randomUUID().toString().replace("-", ""),
			"scope" to info["scope"],
			"target_id" to info["target_id"],
			"user_id" to "2088" + (100000000000L + (Math.random() * 800000000000L).toLong()),
			"alipay_open_id" to "0" + UUID.randomUUID().toString().replace("-", "")
		)
		val result = fields.entries.joinToString("&") { "${it.key}=\"${it.value ?: ""}\"" }
		return mapOf("resultStatus" to "9000", "memo" to "", "result" to result)
	}

	companion object {
		/** Only a test's own call sets this: the next authV2 answers it once, as it is. */
		@Volatile
		var nextAnswer: Map<String, String>? = null
	}
}
