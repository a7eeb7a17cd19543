/*
 * Wraps the open SDK so callers can share a web link to a contact or publish images or a video,
 * and get back a JSON result string. shareLink and publishMedia store the caller's callback and
 * state in a single shared slot, build a request, and hand it to the SDK, naming
 * DouyinShareEntryActivity as the activity that receives the reply. dispatchResult, dispatchError
 * and failFast each take the callback out of that slot, so it fires at most once. Local media is
 * copied under the app's external files directory and exposed as FileProvider content URIs, with
 * read access granted to both app packages.
 */
package uts.sdk.modules.sysanorDouyinShare

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.FileProvider

import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MicroAppInfo
import com.bytedance.sdk.open.aweme.base.ShareParam
import com.bytedance.sdk.open.aweme.base.TitleObject
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.ShareToContact
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject

import java.io.File

import org.json.JSONObject

/**
 * 抖音开放 SDK 的 Native 调用封装。
 */
object DouyinShareNative {
    private const val DOUYIN_PACKAGE = "com.ss.android.ugc.aweme"
    private const val DOUYIN_LITE_PACKAGE = "com.ss.android.ugc.aweme.lite"
    private const val FILE_PROVIDER_AUTHORITY = "uts.sdk.modules.sysanorDouyinShare.fileprovider"
    private const val SHARE_DIR = "dy-share"

    /**
     * Set to true only when initConfig returns without throwing, because init swallows every
     * error, isInited is the only way to tell whether configuration worked.
     */
    private var inited = false
    /**
     * Holds one callback: each share call replaces it, and whichever dispatcher runs first clears
     * it, so only the latest caller is answered.
     */
    private var pendingCallback: ((String) -> Unit)? = null
    /**
     * Unlike the callback, this is never cleared; it keeps the last call's value until the next
     * share call overwrites it, and dispatchResult reports this stored value.
     */
    private var pendingState: String = ""

    fun init(context: Context, clientKey: String) {
        try {
            DouYinOpenApiFactory.initConfig(
                DouYinOpenSDKConfig.Builder()
                    .context(context)
                    .clientKey(clientKey)
                    .build()
            )
            inited = true
        } catch (e: Throwable) {}
    }

    fun isInited(): Boolean = inited

    /**
     * Returns true if either the main package or the lite package is present.
     */
    fun isDouyinInstalled(context: Context): Boolean {
        return isPackageInstalled(context, DOUYIN_PACKAGE) || isPackageInstalled(context, DOUYIN_LITE_PACKAGE)
    }

    /**
     * getPackageInfo throws when the package is absent, so any throw is taken to mean the package
     * is not installed.
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: Throwable) {
            false
        }
    }

    fun shareLink(
        activity: Activity,
        title: String,
        description: String,
        url: String,
        coverUrl: String,
        state: String,
        callback: (String) -> Unit
    ) {
        // Stored before the try block so that failFast, called from inside it, can find and answer
        // this callback.
        pendingCallback = callback
        pendingState = state

        try {
            val request = ShareToContact.Request()
            // Tells the SDK which local activity should receive its response.
            request.callerLocalEntry = DouyinShareEntryActivity::class.java.canonicalName
            request.mState = state

            val htmlObject = ContactHtmlObject()
            htmlObject.setTitle(title)
            htmlObject.setDiscription(description)
            htmlObject.setHtml(url)
            htmlObject.setThumbUrl(coverUrl)
            request.htmlObject = htmlObject

            val api = DouYinOpenApiFactory.create(activity)
            // On failure this returns right after failFast, so shareToContacts is never reached
            // and the callback gets a result with errorCode -1.
            if (api == null) {
                failFast(state, -1, "DouYinOpenApiFactory.create 返回 null")
                return
            }

            if (!api.isAppSupportShareToContacts()) {
                failFast(state, -1, "当前抖音版本不支持分享给好友")
                return
            }

            api.shareToContacts(request)
        } catch (e: Throwable) {
            // Also catches errors from building the request. If the exception has no message, its
            // toString is used instead.
            failFast(state, -1, e.message ?: e.toString())
        }
    }

    fun publishMedia(
        activity: Activity,
        mediaType: Number,
        imagePaths: ArrayList<String>,
        videoPath: String,
        title: String,
        hashtags: ArrayList<String>,
        publishStory: Boolean,
        microAppId: String,
        microAppTitle: String,
        microAppPath: String,
        microAppDescription: String,
        microAppThirdSchema: String,
        state: String,
        callback: (String) -> Unit
    ) {
        pendingCallback = callback
        pendingState = state

        try {
            val api = DouYinOpenApiFactory.create(activity)
            if (api == null) {
                failFast(state, -1, "DouYinOpenApiFactory.create 返回 null")
                return
            }

            // This version check runs before any media is copied, so a rejected story request
            // leaves no files in the share directory.
            if (publishStory && !api.isSupportApi(2, 5)) {
                failFast(state, -1, "当前抖音版本不支持发日常")
                return
            }

            val request = Share.Request()
            request.callerLocalEntry = DouyinShareEntryActivity::class.java.canonicalName
            request.mState = state

            val mediaContent = MediaContent()
            // A mediaType of 2 takes the video branch, and any other value takes the image branch,
            // so imagePaths is ignored for video and videoPath for images.
            if (mediaType.toInt() == 2) {
                // 视频
                val videoObject = VideoObject()
                val videoPaths = ArrayList<String>()
                // toShareablePath throws on an empty or missing path; the catch below turns that
                // into a failFast result.
                videoPaths.add(toShareablePath(activity, videoPath))
                videoObject.mVideoPaths = videoPaths
                mediaContent.mMediaObject = videoObject
            } else {
                // 图片（发日常时仅取第一张）
                val imageObject = ImageObject()
                val imgPaths = ArrayList<String>()
                // For example, with three image paths and publishStory true, only the first is
                // copied; with publishStory false, all three are.
                val maxImages = if (publishStory) 1 else imagePaths.size
                var i = 0
                for (p in imagePaths) {
                    if (i >= maxImages) break
                    imgPaths.add(toShareablePath(activity, p))
                    i++
                }
                imageObject.mImagePaths = imgPaths
                mediaContent.mMediaObject = imageObject
            }
            request.mMediaContent = mediaContent

            // With an empty list, mHashTagList is left unset rather than given an empty list.
            if (hashtags.isNotEmpty()) {
                request.mHashTagList = hashtags
            }

            val shareParam = ShareParam()
            val titleObject = TitleObject()
            titleObject.title = title
            shareParam.titleObject = titleObject
            request.shareParam = shareParam

            request.newShare = true
            if (publishStory) {
                // shareToType is only set for stories; otherwise the request keeps the SDK's
                // default.
                request.shareToType = 1
            }

            // The micro app block is attached only when an id is given; title, path and
            // description are then passed through even if empty.
            if (microAppId.isNotEmpty()) {
                val microAppInfo = MicroAppInfo()
                microAppInfo.setAppId(microAppId)
                microAppInfo.setAppTitle(microAppTitle)
                microAppInfo.setAppUrl(microAppPath)
                microAppInfo.setDescription(microAppDescription)
                if (microAppThirdSchema.isNotEmpty()) {
                    microAppInfo.setThirdAppSchema(microAppThirdSchema)
                }
                request.mMicroAppInfo = microAppInfo
            }

            api.share(request)
        } catch (e: Throwable) {
            failFast(state, -1, e.message ?: e.toString())
        }
    }

    /**
     * The callback is read and cleared before the response is parsed, so a later duplicate
     * response finds nothing to invoke.
     */
    fun dispatchResult(resp: BaseResp) {
        val cb = pendingCallback
        val state = pendingState
        pendingCallback = null

        // If a getter throws, its value stays at these defaults: errorCode -1, subErrorCode 0,
        // empty message.
        var errorCode = -1
        var subErrorCode = 0
        var errorMsg = ""
        try {
            errorCode = resp.errorCode
        } catch (e: Throwable) {}
        try {
            // Only Share.Response carries a sub-code, so replies to contact shares always report
            // 0.
            if (resp is Share.Response) {
                subErrorCode = resp.subErrorCode
            }
        } catch (e: Throwable) {}
        try {
            resp.errorMsg?.let { errorMsg = it }
        } catch (e: Throwable) {}

        // errorCode 为 0 或 errorMsg 为 "success" 时均视为成功
        val isSuccess = errorCode == 0 || errorMsg.trim().equals("success", ignoreCase = true)
        if (cb != null) {
            cb.invoke(buildResult(isSuccess, state, errorCode, subErrorCode, errorMsg))
        }
    }

    /**
     * Reports a failure with errorCode -1 and the stored state, consuming the pending callback
     * just as dispatchResult does.
     */
    fun dispatchError(message: String) {
        val cb = pendingCallback
        val state = pendingState
        pendingCallback = null
        if (cb != null) {
            cb.invoke(buildResult(false, state, -1, 0, message))
        }
    }

    /**
     * Uses the state passed in rather than pendingState, though both share calls pass the same
     * value they just stored.
     */
    private fun failFast(state: String, errorCode: Int, errorMsg: String) {
        val cb = pendingCallback
        pendingCallback = null
        if (cb != null) {
            cb.invoke(buildResult(false, state, errorCode, 0, errorMsg))
        }
    }

    /**
     * isSuccess is written as the string "1" or "0", while the codes are numbers, for example
     * {"isSuccess":"0","state":"s1","errorCode":-1,"subErrorCode":0,"errorMsg":"media path is
     * empty"}.
     */
    private fun buildResult(isSuccess: Boolean, state: String, errorCode: Int, subErrorCode: Int, errorMsg: String): String {
        val obj = JSONObject()
        obj.put("isSuccess", if (isSuccess) "1" else "0")
        obj.put("state", state)
        obj.put("errorCode", errorCode)
        obj.put("subErrorCode", subErrorCode)
        obj.put("errorMsg", errorMsg)
        return obj.toString()
    }

    /**
     * 将本地路径复制到分享目录并转换为 content:// URI（FileProvider），已是 content:// 的直接授权返回。
     */
    private fun toShareablePath(context: Context, rawPath: String): String {
        val trimmed = rawPath.trim()
        if (trimmed.isEmpty()) {
            throw IllegalArgumentException("media path is empty")
        }

        // Content URIs are not copied; they are only granted read access and returned unchanged.
        if (trimmed.startsWith("content://")) {
            val uri = Uri.parse(trimmed)
            grantUriPermission(context, uri)
            return trimmed
        }

        val sourceFile: File = if (trimmed.startsWith("file://")) {
            val parsed = Uri.parse(trimmed)
            File(parsed.path ?: trimmed)
        } else {
            File(trimmed)
        }

        if (!sourceFile.exists()) {
            throw IllegalArgumentException("media file not found: $trimmed")
        }

        val shareDir = File(context.getExternalFilesDir(null), SHARE_DIR)
        if (!shareDir.exists()) {
            shareDir.mkdirs()
        }

        // createTempFile adds a unique part after the timestamp, so copies of same-named files
        // never overwrite one another in the shared directory.
        val targetFile = File.createTempFile("dy_share_${System.currentTimeMillis()}_", "_${sourceFile.name}", shareDir)
        // createTempFile has already created an empty target file, so without overwrite = true
        // copyTo would throw FileAlreadyExistsException.
        sourceFile.copyTo(targetFile, overwrite = true)

        // getUriForFile throws IllegalArgumentException unless this authority's provider is
        // configured with a path that covers the share directory.
        val uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, targetFile)
        grantUriPermission(context, uri)
        return uri.toString()
    }

    /**
     * Each package gets its own try, so a failed grant to one package still lets the other be
     * granted read access.
     */
    private fun grantUriPermission(context: Context, uri: Uri) {
        try {
            context.grantUriPermission(DOUYIN_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: Throwable) {}
        try {
            context.grantUriPermission(DOUYIN_LITE_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: Throwable) {}
    }
}
