/*
 * Connects app code to a native Douyin share helper on Android. init trims the client key, stores
 * it in moduleClientKey and hands it with the app context to DouyinShareNative. shareLink and
 * publishMedia reject the call unless that key is set, an activity exists and the app is reported
 * installed. They then trim and normalize their inputs and post the native call to the main
 * dispatcher. The native helper reports back with a JSON string, which is parsed and turned into
 * success or fail, each followed by complete. The ByJs functions copy JSON-object options into the
 * typed option classes and forward the callbacks unchanged.
 */
package uts.sdk.modules.sysanorDouyinShare

import io.dcloud.uniapp.UniError
import io.dcloud.uts.Date
import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.compareTo
import io.dcloud.uts.inc
import io.dcloud.uts.numberEquals
import io.dcloud.uts.substring
import io.dcloud.uts.toString

import java.util.ArrayList

val UniErrorSubject: String = "sysanor-douyin-share"

/**
 * Maps each error code to its message; the fail paths below use only these six codes.
 */
val UniErrors: Map<Number, String> = Map(_uA(
    _uA(1001, "douyinShare:fail clientKey is empty"),
    _uA(1002, "douyinShare:fail current platform not supported"),
    _uA(1003, "douyinShare:fail activity is null"),
    _uA(1004, "douyinShare:fail user cancel"),
    _uA(1005, "douyinShare:fail douyin app not installed"),
    _uA(1006, "douyinShare:fail sdk share failed")
))

/**
 * Stays empty until init receives a non-blank key, and both share functions fail with 1001 while
 * it is empty.
 */
var moduleClientKey: String = ""

// 初始化抖音 ClientKey
val init = fun (options: DouyinShareInitOptions) {
    val ck = options.clientKey.trim()
    // A blank key returns without touching the stored key, so a later init with "  " keeps the
    // earlier key.
    if (ck.length == 0) return
    // The key is stored before the native init, so a share call passes the 1001 check even if the
    // native init below throws.
    moduleClientKey = ck
    try {
        val appCtx = UTSAndroid.getAppContext()
        if (appCtx != null) {
            DouyinShareNative.init(appCtx, ck)
        }
    } catch (e: Throwable) {
        console.log("douyinShare init failed", e)
    }
}

// 分享链接到抖音
val shareLink = fun (options: DouyinShareLinkOptions) {
    // Early failures call fail and then complete with the same error, synchronously on the
    // caller's thread and before any dispatch.
    if (moduleClientKey.length == 0) {
        val err = DouyinShareFailImpl(1001)
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return
    }
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        val err = DouyinShareFailImpl(1003)
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return
    }
    val appCtx = UTSAndroid.getAppContext()
    // With no app context the install check is skipped, and an exception from the check is
    // swallowed, so in both cases the share goes ahead.
    if (appCtx != null) {
        try {
            if (!DouyinShareNative.isDouyinInstalled(appCtx)) {
                val err = DouyinShareFailImpl(1005)
                options.fail?.invoke(err)
                options.complete?.invoke(err)
                return
            }
        } catch (e: Throwable) {}
    }
    val title = options.title.trim()
    val description = (options.description ?: "").trim()
    val url = options.url.trim()
    val imageUrl = (options.coverUrl ?: "").trim()
    // An empty or missing state is replaced by a generated one, so the native call never receives
    // an empty state.
    var state = (options.state ?: "").trim()
    if (state.length == 0) {
        state = randomState()
    }
    val mainDispatcher = UTSAndroid.getDispatcher("main")
    // The native share runs on the main dispatcher, and its result callback is posted back to
    // main, so the app callbacks run on that thread.
    mainDispatcher.async({ _ ->
        try {
            DouyinShareNative.shareLink(activity, title, description, url, imageUrl, state) { rawJson ->
                console.log("[douyinShare] shareLink result: " + rawJson)
                val obj = parseRaw(rawJson)
                // Success requires isSuccess to be the string "1"; a missing field defaults to "0"
                // and counts as failure.
                val ok = (obj.getString("isSuccess") ?: "0") == "1"
                // If the result carries no state, the state sent with the request is reported
                // instead.
                val outState = obj.getString("state") ?: state
                val code = obj.getNumber("errorCode") ?: 0
                val msg = obj.getString("errorMsg") ?: ""
                UTSAndroid.getDispatcher("main").async({ _ ->
                    if (ok) {
                        val success = DouyinShareSuccess(errMsg = "douyinShare:ok", state = outState, raw = obj)
                        options.success?.invoke(success)
                        options.complete?.invoke(success)
                    } else {
                        // 错误码 -2 表示用户取消
                        val codeNum = if (numberEquals(code, -2)) 1004 else 1006
                        val err = DouyinShareFailImpl(codeNum, if (msg.length > 0) msg else "")
                        options.fail?.invoke(err)
                        options.complete?.invoke(err)
                    }
                })
            }
        } catch (e: Throwable) {
            // Only a UTSError keeps its message; any other throwable produces an error with an
            // empty message.
            val msg = if (e is UTSError) (e.message ?: "") else ""
            val err = DouyinShareFailImpl(1006, if (msg.length > 0) msg else "")
            UTSAndroid.getDispatcher("main").async({ _ ->
                options.fail?.invoke(err)
                options.complete?.invoke(err)
            })
        }
    })
}

// 发布图片/视频到抖音
val publishMedia = fun (options: DouyinPublishOptions) {
    if (moduleClientKey.length == 0) {
        val err = DouyinShareFailImpl(1001)
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return
    }
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        val err = DouyinShareFailImpl(1003)
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return
    }
    val appCtx = UTSAndroid.getAppContext()
    if (appCtx != null) {
        try {
            if (!DouyinShareNative.isDouyinInstalled(appCtx)) {
                val err = DouyinShareFailImpl(1005)
                options.fail?.invoke(err)
                options.complete?.invoke(err)
                return
            }
        } catch (e: Throwable) {}
    }
    val mediaType = options.mediaType
    val imagePaths = ArrayList<String>()
    var imageCount: Number = 0
    var videoPath = ""
    // A mediaType of 2 selects the video branch; every other value, including unexpected ones,
    // takes the image branch.
    if (numberEquals(mediaType, 2)) {
        val rawVideo = options.videoPath ?: ""
        videoPath = normalizePath(rawVideo)
        if (videoPath.length == 0) {
            val err = DouyinShareFailImpl(1006, "videoPath is empty")
            options.fail?.invoke(err)
            options.complete?.invoke(err)
            return
        }
    } else {
        val rawPaths = options.imagePaths
        if (rawPaths != null) {
            var i: Number = 0
            // Blank or null entries are skipped, and imageCount counts only the kept paths; for
            // example, ["a.jpg", " ", null] yields one path and imageCount 1.
            while (i < rawPaths.length) {
                val p = normalizePath((rawPaths[i] ?: ""))
                if (p.length > 0) {
                    imagePaths.add(p)
                    imageCount++
                }
                i++
            }
        }
        // The check is made after filtering, so a list made only of blank entries also fails with
        // "imagePaths is empty".
        if (numberEquals(imageCount, 0)) {
            val err = DouyinShareFailImpl(1006, "imagePaths is empty")
            options.fail?.invoke(err)
            options.complete?.invoke(err)
            return
        }
    }
    val hashtags = ArrayList<String>()
    val rawTags = options.hashtags
    if (rawTags != null) {
        var j: Number = 0
        while (j < rawTags.length) {
            // Tags are trimmed, and empty ones are dropped without error.
            val t = (rawTags[j] ?: "").trim()
            if (t.length > 0) {
                hashtags.add(t)
            }
            j++
        }
    }
    // Only an explicit true enables publishStory; null gives false.
    val publishStory = options.publishStory == true
    var microAppId = ""
    var microAppTitle = ""
    var microAppPath = ""
    var microAppDescription = ""
    var microAppThirdAppSchema = ""
    val microApp = options.microApp
    // Without a microApp, all five mini-app fields are passed to the native call as empty strings.
    if (microApp != null) {
        microAppId = microApp.appId.trim()
        microAppTitle = microApp.title.trim()
        microAppPath = (microApp.path ?: "").trim()
        microAppDescription = (microApp.description ?: "").trim()
        microAppThirdAppSchema = (microApp.thirdAppSchema ?: "").trim()
    }
    // A story with more than one image is rejected before the native call. The check needs
    // mediaType 1, so other non-video types with several images get past it.
    if (publishStory && numberEquals(mediaType, 1) && imageCount > 1) {
        val err = DouyinShareFailImpl(1006, "抖音日常仅支持单张图片")
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return
    }
    val title = (options.title ?: "").trim()
    var state = (options.state ?: "").trim()
    if (state.length == 0) {
        state = randomState()
    }
    val mainDispatcher = UTSAndroid.getDispatcher("main")
    mainDispatcher.async({ _ ->
        try {
            // In the image branch videoPath is still "", and in the video branch imagePaths is
            // empty.
            DouyinShareNative.publishMedia(activity, mediaType, imagePaths, videoPath, title, hashtags, publishStory, microAppId, microAppTitle, microAppPath, microAppDescription, microAppThirdAppSchema, state) { rawJson ->
                console.log("[douyinShare] publishMedia result: " + rawJson)
                val obj = parseRaw(rawJson)
                val ok = (obj.getString("isSuccess") ?: "0") == "1"
                val outState = obj.getString("state") ?: state
                val code = obj.getNumber("errorCode") ?: 0
                val msg = obj.getString("errorMsg") ?: ""
                UTSAndroid.getDispatcher("main").async({ _ ->
                    if (ok) {
                        val success = DouyinShareSuccess(errMsg = "douyinShare:ok", state = outState, raw = obj)
                        options.success?.invoke(success)
                        options.complete?.invoke(success)
                    } else {
                        // 错误码 -2 表示用户取消
                        val codeNum = if (numberEquals(code, -2)) 1004 else 1006
                        val err = DouyinShareFailImpl(codeNum, if (msg.length > 0) msg else "")
                        options.fail?.invoke(err)
                        options.complete?.invoke(err)
                    }
                })
            }
        } catch (e: Throwable) {
            val msg = if (e is UTSError) (e.message ?: "") else ""
            val err = DouyinShareFailImpl(1006, if (msg.length > 0) msg else "")
            UTSAndroid.getDispatcher("main").async({ _ ->
                options.fail?.invoke(err)
                options.complete?.invoke(err)
            })
        }
    })
}

// 检测抖音是否已安装
val isDouyinInstalled = fun (): Boolean {
    try {
        // A null app context makes the result false, and an exception from the native check also
        // ends in false.
        val appCtx = UTSAndroid.getAppContext() ?: return false
        return DouyinShareNative.isDouyinInstalled(appCtx)
    } catch (e: Throwable) {}
    return false
}

fun parseRaw(jsonText: String): UTSJSONObject {
    // Empty text becomes an empty object, so every field lookup in the callers falls back to its
    // default.
    if (jsonText.length == 0) return _uO()
    val parsed = JSON.parse(jsonText)
    // A null parse result is also replaced by an empty object.
    return (parsed ?: _uO()) as UTSJSONObject
}

fun normalizePath(path: String): String {
    var p = path.trim()
    if (p.length == 0) return ""
    // Content URIs are returned as they are, without trimming the scheme or converting the path.
    if (p.startsWith("content://")) return p
    if (p.startsWith("file://")) {
        p = p.substring(7)
    }
    try {
        // If the conversion throws, the path is kept as it was after stripping the scheme.
        p = UTSAndroid.convert2AbsFullPath(p)
    } catch (e: Throwable) {}
    return p
}

fun randomState(): String {
    // Builds the state from the current millisecond timestamp written in base 10, so two calls in
    // the same millisecond get the same state.
    return "dy_share_" + Date.now().toString(10)
}

fun initByJs(options: DouyinShareInitOptionsJSONObject) {
    // Copies only clientKey, so every rule of init, including ignoring a blank key, applies here
    // too.
    init(DouyinShareInitOptions(clientKey = options.clientKey))
}

fun shareLinkByJs(options: DouyinShareLinkOptionsJSONObject) {
    // Copies each field into DouyinShareLinkOptions and wraps each JS callback in a lambda that
    // forwards the result unchanged.
    shareLink(DouyinShareLinkOptions(title = options.title, description = options.description, url = options.url, coverUrl = options.coverUrl, state = options.state, success = { res: DouyinShareSuccess ->
        options.success?.invoke(res)
    }, fail = { err: UniError ->
        options.fail?.invoke(err)
    }, complete = { res: Any? ->
        options.complete?.invoke(res)
    }))
}

fun publishMediaByJs(options: DouyinPublishOptionsJSONObject) {
    // Builds DouyinPublishOptions from the JSON object field by field and forwards results to the
    // JS callbacks.
    publishMedia(DouyinPublishOptions(mediaType = options.mediaType, imagePaths = options.imagePaths, videoPath = options.videoPath, title = options.title, hashtags = options.hashtags, publishStory = options.publishStory, microApp = options.microApp, state = options.state, success = { res: DouyinShareSuccess ->
        options.success?.invoke(res)
    }, fail = { err: UniError ->
        options.fail?.invoke(err)
    }, complete = { res: Any? ->
        options.complete?.invoke(res)
    }))
}

/**
 * Returns the same result as isDouyinInstalled, including false when the check throws.
 */
fun isDouyinInstalledByJs(): Boolean {
    return isDouyinInstalled()
}
