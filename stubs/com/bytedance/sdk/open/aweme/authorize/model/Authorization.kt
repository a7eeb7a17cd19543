// Stand-in for the Douyin Open SDK's sign-in request and response (the SDK is not served).
package com.bytedance.sdk.open.aweme.authorize.model

import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp

class Authorization {
	class Request : BaseReq() {
		var scope: String? = null
		var state: String? = null
	}

	class Response : BaseResp() {
		var authCode: String? = null
		var state: String? = null
		var grantedPermissions: String? = null
	}
}
