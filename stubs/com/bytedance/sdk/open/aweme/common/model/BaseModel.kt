// Stand-in for the Douyin Open SDK's request and response bases (the SDK is not served).
package com.bytedance.sdk.open.aweme.common.model

open class BaseReq {
	/** The caller's activity that Douyin answers to. */
	var callerLocalEntry: String? = null
}

open class BaseResp {
	var errorCode: Int = 0
	var errorMsg: String? = null

	fun isSuccess(): Boolean = errorCode == 0
}
