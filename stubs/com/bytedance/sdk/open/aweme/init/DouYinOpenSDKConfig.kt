// Stand-in for the Douyin Open SDK's settings (the SDK is not served).
package com.bytedance.sdk.open.aweme.init

import android.content.Context

class DouYinOpenSDKConfig private constructor(val context: Context?, val clientKey: String?) {
	class Builder {
		private var context: Context? = null
		private var clientKey: String? = null

		fun context(context: Context) = apply { this.context = context }

		fun clientKey(clientKey: String) = apply { this.clientKey = clientKey }

		fun build() = DouYinOpenSDKConfig(context, clientKey)
	}
}
