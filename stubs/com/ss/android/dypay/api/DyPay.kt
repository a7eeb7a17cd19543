// Stand-in for the Douyin pay SDK (a billing service, not served). pay prints the payInfo it got
// and answers unpaid (resultCode "1"); only a test's own call may set another answer.
package com.ss.android.dypay.api

import android.app.Activity
import android.content.Context
import com.ss.android.dypay.utils.AppAvailability
import com.ss.android.dypay.utils.AppLaunchChecker

interface IDyPayResultCallback {
	fun onResult(resultMap: Map<String, String>)
}

class DyPay(private val activity: Activity) {

	fun pay(payInfo: Map<String, String>, callback: IDyPayResultCallback, showLoading: Boolean) {
		println("[DyPay stand-in] pay " + payInfo.toSortedMap())
		val resultCode = nextResultCode ?: "1"
		nextResultCode = null
		callback.onResult(mapOf("resultCode" to resultCode))
	}

	companion object {
		private var appId: String = ""

		/** Only a test's own call sets this: the next pay answers it ("0" paid, "100", ...). */
		@Volatile
		var nextResultCode: String? = null

		fun setAppId(appId: String) {
			this.appId = appId
		}

		fun isDypayAppUsable(context: Context): Boolean =
			AppLaunchChecker.resolveAvailableApp(context, null) != AppAvailability.UNAVAILABLE

		fun getSdkVersion(): String = "stand-in-1.0"
	}
}
