/*
 * Provides Douyin authorization on Android. init stores a client key in shared module state and
 * registers it natively. login checks that key, the activity and app presence, then runs the
 * native authorize call on the main dispatcher. Each login outcome calls fail or success, then
 * complete with the same object. The ByJs functions turn JSON-object options into the typed
 * options.
 */
package uts.sdk.modules.sysanorDouyinAuth

import io.dcloud.uts.Date
import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.dcloud.uts.toString
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import java.security.SecureRandom

val UniErrorSubject = "sysanor-douyin-auth"

/**
 * Message table keyed by the numeric codes that login passes to DouyinAuthFailImpl.
 */
val UniErrors: Map<Number, String> = Map(_uA(
    _uA(1001, "douyinAuth:fail clientKey is empty"),
    _uA(1002, "douyinAuth:fail current platform not supported"),
    _uA(1003, "douyinAuth:fail activity is null"),
    _uA(1004, "douyinAuth:fail user cancel"),
    _uA(1005, "douyinAuth:fail douyin app not installed"),
    _uA(1006, "douyinAuth:fail sdk auth failed")
))

/**
 * Stays empty until init receives a key that is non-blank after trimming; a later valid init
 * overwrites it.
 */
var moduleClientKey = ""

val init = fun(options: DouyinAuthInitOptions) {
    val clientKey = options.clientKey.trim()
    // A blank key returns silently, keeping any earlier key and skipping native init.
    if (clientKey.length == 0) {
        return
    }
    moduleClientKey = clientKey
    // Native init errors are only logged; the key is already stored, so login still passes its
    // 1001 check.
    try {
        val ctx = UTSAndroid.getAppContext()
        if (ctx != null) {
            DouyinAuthNative.init(ctx, clientKey)
        }
    } catch (e: Throwable) {
        console.log("douyinAuth init failed", e)
    }
}

val login = fun(options: DouyinAuthLoginOptions) {
    if (moduleClientKey.length == 0) {
        val err = DouyinAuthFailImpl(1001)
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return
    }
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        val err = DouyinAuthFailImpl(1003)
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return
    }
    // If the context is null or the install check throws, authorization is attempted anyway.
    val context = UTSAndroid.getAppContext()
    if (context != null) {
        try {
            val installed = DouyinAuthNative.isDouyinInstalled(context)
            if (!installed) {
                val err = DouyinAuthFailImpl(1005)
                options.fail?.invoke(err)
                options.complete?.invoke(err)
                return
            }
        } catch (_: Throwable) {
        }
    }
    // A null scope becomes user_info, and a blank one is replaced by user_info at the authorize
    // call.
    val requestScope = (options.scope ?: "user_info").trim()
    val inputState = (options.state ?: "").trim()
    // Without a caller-supplied state, generate a random one
    val finalState = if (inputState.length > 0) {
        inputState
    } else {
        "dy_" + randomStateToken()
    }
    // login returns before any callback fires, because authorize runs asynchronously on the main
    // dispatcher.
    UTSAndroid.getDispatcher("main").async({ _ ->
        try {
            DouyinAuthNative.authorize(activity, if (requestScope.length > 0) {requestScope} else {"user_info"}, finalState, fun(resultJson: String) {
                // Empty text or a null parse gives an empty object, so every field falls back to
                // its default.
                val resObj = parseRaw(resultJson)
                val isSuccess = (resObj.getString("isSuccess") ?: "0") == "1"
                val authCode = resObj.getString("authCode") ?: ""
                val stateOut = resObj.getString("state") ?: ""
                val grantedPermissions = resObj.getString("grantedPermissions") ?: ""
                val errMsg = resObj.getString("errorMsg") ?: ""
                // Both conditions are needed: isSuccess "1" with an empty authCode still falls
                // through to error 1004.
                if (isSuccess && authCode.length > 0) {
                    val res = DouyinAuthSuccess("douyinAuth:ok", authCode, stateOut, grantedPermissions, resObj)
                    options.success?.invoke(res)
                    options.complete?.invoke(res)
                    return
                }
                val err = DouyinAuthFailImpl(1004, if (errMsg.length > 0) errMsg else "")
                options.fail?.invoke(err)
                options.complete?.invoke(err)
            })
        } catch (e: Throwable) {
            // Only UTSError messages are forwarded; other throwables give 1006 with an empty
            // message.
            val msg = if (e is UTSError) e.message ?: "" else ""
            val err = DouyinAuthFailImpl(1006, if (msg.length > 0) msg else "")
            options.fail?.invoke(err)
            options.complete?.invoke(err)
        }
    })
}

/**
 * Returns false when the context is null or the native check throws.
 */
val isDouyinInstalled = fun(): Boolean {
    return try {
        val context = UTSAndroid.getAppContext() ?: return false
        DouyinAuthNative.isDouyinInstalled(context)
    } catch (_: Throwable) {
        false
    }
}

/**
 * Formats 16 random bytes as two lowercase hex digits each, giving 32 characters.
 */
private fun randomStateToken(): String {
    val bytes = ByteArray(16)
    SecureRandom().nextBytes(bytes)
    return bytes.joinToString("") { "%02x".format(it) }
}

fun parseRaw(jsonText: String): UTSJSONObject {
    if (jsonText.length == 0) {
        return _uO()
    }
    val parsed = JSON.parse(jsonText) ?: return _uO()
    // The cast fails if the top-level JSON is not an object.
    return parsed as UTSJSONObject
}

fun initByJs(options: DouyinAuthInitOptionsJSONObject) {
    init(DouyinAuthInitOptions(options.clientKey))
}

fun loginByJs(options: DouyinAuthLoginOptionsJSONObject) {
    // Each JSON-side callback is wrapped so login can invoke it with the typed result.
    login(DouyinAuthLoginOptions(
        options.scope,
        options.state,
        {
            options.success?.invoke(it)
        },
        {
            options.fail?.invoke(it)
        },
        {
            options.complete?.invoke(it)
        },
    ))
}

fun isDouyinInstalledByJs(): Boolean {
    return isDouyinInstalled()
}
