/*
 * Receives the Douyin SDK's return intents, both on first launch and on a reused instance, and
 * routes them to DouyinAuthNative. An Authorization.Response goes to dispatchResult, while any
 * other response or an error intent goes to dispatchError. The activity finishes after each of
 * these.
 */
package uts.sdk.modules.sysanorDouyinAuth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory

/**
 * 抖音开放平台回跳入口 Activity。
 */
class DouyinAuthEntryActivity : Activity(), IApiEventHandler {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState);
		// If create returns null, the intent is dropped and the activity stays open.
		DouYinOpenApiFactory.create(this)?.handleIntent(intent, this);
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent);
		DouYinOpenApiFactory.create(this)?.handleIntent(intent, this);
	}

	override fun onReq(req: BaseReq?) {
		// 一般不处理回调
	}

	override fun onResp(resp: BaseResp?) {
		if (resp is Authorization.Response) {
			DouyinAuthNative.dispatchResult(resp);
		} else {
			DouyinAuthNative.dispatchError("授权回调类型异常");
		}
		finish();
	}

	override fun onErrorIntent(intent: Intent?) {
		DouyinAuthNative.dispatchError("onErrorIntent");
		finish();
	}
}
