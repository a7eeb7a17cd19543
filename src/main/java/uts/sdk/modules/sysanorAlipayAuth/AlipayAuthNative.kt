/*
 * Runs an auth request through the AuthTask class, loaded by reflection, and flattens its result
 * into a map of strings.
 */
package uts.sdk.modules.sysanorAlipayAuth

import android.app.Activity
import io.dcloud.uts.toString_number_nullable

object AlipayAuthNative {

    fun auth(activity: Activity, authInfo: String): HashMap<String, String> {
        var result: HashMap<String, String> = HashMap()
        // Class.forName throws if the class is absent; nothing here catches it, so the caller
        // receives the exception.
        val authTaskClass = Class.forName("com.alipay.sdk.app.AuthTask")
        val constructor = authTaskClass.getConstructor(Activity::class.java)
        val authTask = constructor.newInstance(activity)
        
        // Boolean::class.java is the primitive boolean type, matching an authV2(String, boolean)
        // signature.
        val authV2Method = authTaskClass.getMethod("authV2", String::class.java, Boolean::class.java)
        val rawResult = authV2Method.invoke(authTask, authInfo, true)
        // A result that is not a Map yields an empty map.
        if (rawResult is Map<*, *>) {
            for (entry in rawResult.entries) {
                val key = entry.key
                if (key == null) {
                    continue
                }
                // Null keys and keys that convert to null are skipped; values that are null or
                // convert to null are stored as "".
                val keyString = toString_number_nullable(key, 10) ?: continue
                val value = entry.value
                var valueString = if (value == null) null else toString_number_nullable(value, 10)
                if (valueString == null) {
                    valueString = ""
                }
                result.put(keyString, valueString)
            }
        }
        return result
    }
}
