/*
 * Receives share results from the Douyin app: each incoming intent goes to a Douyin open API with
 * this activity as handler, whose callbacks pass the response or an error text to
 * DouyinShareNative and then finish.
 */
package uts.sdk.modules.sysanorDouyinShare

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory

/**
 * 抖音 SDK 分享结果 Activity。
 */
class DouyinShareEntryActivity : Activity(), IApiEventHandler {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val api = DouYinOpenApiFactory.create(this)
		api?.handleIntent(getIntent(), this)
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		// Uses the new intent, since getIntent() still returns the launch intent here.
		val api = DouYinOpenApiFactory.create(this)
		api?.handleIntent(intent, this)
	}

	override fun onReq(req: BaseReq?) {
		// no-op
	}

	override fun onResp(resp: BaseResp?) {
		if (resp != null) {
			DouyinShareNative.dispatchResult(resp)
		} else {
			DouyinShareNative.dispatchError("分享回调类型异常")
		}
		finish()
	}

	override fun onErrorIntent(intent: Intent?) {
		DouyinShareNative.dispatchError("onErrorIntent")
		finish()
	}
}
