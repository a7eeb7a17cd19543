/*
 * Handles the reply to a deep-link fetch and shares state with DeepLinkFetcher through its fields.
 * Both callbacks clear DeepLinkFetcher.isFetching. A reply with code 0 can replace
 * DeepLinkFetcher.deepLinkUrl and may launch it. Each callback ends by tracking one result event.
 */
package com.ss.android.dypay.utils

import android.app.Activity
import com.ss.android.dypay.base.event.EventTracker
import com.ss.android.dypay.base.callback.DeepLinkCallback
import org.json.JSONObject

// When isPrefetch is true the fetched deep link is opened right away and the event reports "is_prefetch" as "0"
class DeepLinkFetchCallback(val isPrefetch: Boolean, val activity: Activity) : DeepLinkCallback {
    override fun onSuccess(response: String) {
        // Cleared before parsing, so a malformed reply cannot leave the flag set.
        DeepLinkFetcher.isFetching = false
        try {
            var jsonObj = JSONObject(response)
            if(jsonObj.optInt("code") == 0){
                var deeplink = jsonObj.optJSONObject("data")?.optString("deep_link")
                // A missing or empty deep link keeps the previously stored value, which the launch
                // below may then use.
                if(deeplink?.isNotEmpty() == true){
                    DeepLinkFetcher.deepLinkUrl = deeplink
                }
                if(isPrefetch && DeepLinkFetcher.deepLinkUrl.isNotEmpty()){
                    DeepLinkFetcher.launch(activity, DeepLinkFetcher.deepLinkUrl)
                }
            }
        }catch (e :Exception){}

        var eventJsonObj = JSONObject()
        // Reported as "1" whenever onSuccess runs, even if the code is not 0 or parsing failed.
        eventJsonObj.put("result", "1")
        eventJsonObj.put("is_prefetch", if (isPrefetch) "0" else "1")
        eventJsonObj.put("market_dy_scheme", DeepLinkFetcher.deepLinkUrl)
        EventTracker.track("out_wallet_cashier_fetch_deeplink_result", eventJsonObj)
    }

    override fun onFailure(msg: String) {
        DeepLinkFetcher.isFetching = false

        var eventJsonObj = JSONObject()
        eventJsonObj.put("result", "0")
        eventJsonObj.put("is_prefetch", if (isPrefetch) "0" else "1")
        EventTracker.track("out_wallet_cashier_fetch_deeplink_result", eventJsonObj)
    }
}
