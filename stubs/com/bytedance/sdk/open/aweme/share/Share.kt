// Stand-in for the Douyin Open SDK's publish request and share response (the SDK is not served).
package com.bytedance.sdk.open.aweme.share

import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MicroAppInfo
import com.bytedance.sdk.open.aweme.base.ShareParam
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp

class Share {
	class Request : BaseReq() {
		var mState: String? = null
		var mMediaContent: MediaContent? = null
		var mHashTagList: ArrayList<String>? = null
		var shareParam: ShareParam? = null
		var newShare: Boolean = false
		var shareToType: Int = 0
		var mMicroAppInfo: MicroAppInfo? = null
	}

	class Response : BaseResp() {
		var state: String? = null
		var subErrorCode: Int = 0
	}
}
