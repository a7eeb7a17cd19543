/*
 * Thin wrapper over the DyPay SDK: the setup and availability calls delegate directly, and pay
 * hands its result to the callback as a JSON string, whether the SDK answers or the call throws.
 */
package uts.sdk.modules.sysanorDypay

import android.app.Activity
import android.content.Context

import com.ss.android.dypay.api.DyPay
import com.ss.android.dypay.api.IDyPayResultCallback

import org.json.JSONObject

/**
 * 原生 SDK 薄封装层。
 */
internal object DyPayNative {

    fun setAppId(appId: String) {
        DyPay.setAppId(appId)
    }

    fun isAvailable(context: Context): Boolean {
        return DyPay.isDypayAppUsable(context)
    }

    fun getSdkVersion(): String {
        return DyPay.getSdkVersion()
    }

    /**
     * 拉起收银台。结果映射会被拼装为 JSON 字符串后通过 callback 传回。
     */
    fun pay(activity: Activity, payInfo: HashMap<String, String>, callback: (String) -> Unit) {
        try {
            val dyPay = DyPay(activity)
            dyPay.pay(payInfo, object : IDyPayResultCallback {
                override fun onResult(resultMap: Map<String, String>) {
                    callback(mapToJson(resultMap))
                }
            }, true)
        } catch (e: Throwable) {
            // A synchronous throw while building DyPay or calling pay becomes a result map with
            // resultCode "-1" and the exception message, or its toString when the message is null.
            val m = HashMap<String, String>()
            m["resultCode"] = "-1"
            m["errorMsg"] = e.message ?: e.toString()
            callback(mapToJson(m))
        }
    }

    fun mapToJson(m: Map<String, String>): String {
        val obj = JSONObject()
        // Each entry becomes a string property, so {resultCode=-1} yields {"resultCode":"-1"}.
        for ((k, v) in m) obj.put(k, v)
        return obj.toString()
    }
}
