/*
 * Decides whether one of three apps can be opened through its deep-link scheme. canLaunch combines
 * an installed-package check, a check that some activity resolves the scheme, and an optional
 * minimum version check. resolveAvailableApp tries the apps in a priority order and returns the
 * first launchable one as an AppAvailability value. The mutable deepLinkUrl field is shared state:
 * when canLaunchAweme gets no usable URL, its value at call time picks the scheme for the first
 * app. queryBooleanFlag and buildAppInfo stand apart, reading a content-provider flag and an app's
 * version and install times.
 */
package com.ss.android.dypay.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.ss.android.dypay.base.event.EventTracker
import com.ss.android.dypay.base.config.DyPayConfig
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppLaunchChecker {
    private val hotsoonPackage = "com.ss.android.ugc.live"
    var deepLinkUrl: String? = null

    fun canLaunchAweme(context: Context?, deepLinkUrl: String?): Boolean {
        // A null or empty argument falls back to getDeepLinkScheme, which reads the object's
        // deepLinkUrl field, not this parameter of the same name.
        val scheme = deepLinkUrl?.takeIf { it.isNotEmpty() } ?: AppLaunchChecker.getDeepLinkScheme()
        return canLaunch(
            context,
            "com.ss.android.ugc.aweme",
            scheme,
            if (scheme == "dypay://aweme" && DyPayConfig.checkAwemeMinVersion) 230900L else null
        )
    }

    fun canLaunchAwemeLite(context: Context?): Boolean {
        return canLaunch(
            context,
            "com.ss.android.ugc.aweme.lite",
            "ttcjpay://dypay/awemelite",
            null
        )
    }

    fun canLaunchHotsoon(context: Context?): Boolean {
        return canLaunch(
            context,
            hotsoonPackage,
            "dypay8663://dypay/cashier",
            null
        )
    }

    /**
     * Returns true once the package lookup succeeds, unless the installing check is enabled and an
     * installer session exists for the package; an error while reading sessions also yields true.
     */
    fun isAppInstalled(context: Context?, packageName: String?): Boolean {
        if (context == null || packageName == null) {
            return false
        }
        try {
            // getApplicationInfo throws for an unknown package, and the catch turns that into
            // false.
            context.packageManager.getApplicationInfo(packageName, 0) ?: return false
        } catch (e: Exception) {
            return false
        }
        try {
            val installingCheckEnabled = DyPayConfig.isInstallingCheckEnabled()
            // An app with an open installer session is still being installed
            val noInstallerSession = !context.packageManager.packageInstaller.allSessions.any {
                TextUtils.equals(it.appPackageName, packageName)
            }
            if(!noInstallerSession) {
                // The event is reported whether or not the installing check is enabled.
                EventTracker.report("api","app_is_installing")
            }
            if (installingCheckEnabled) {
                return noInstallerSession
            }
        } catch (e: Exception){ }
        return true
    }

    fun resolveAvailableApp(context: Context?, launchPriority: String?): AppAvailability {
        // Only the six orderings of the digits 1 to 3 are accepted; anything else, such as "12" or
        // "1234", becomes "123". With "312" the loop tries the third app, then the first, then the
        // second, and returns the first one canLaunch accepts.
        val priority = if (launchPriority.isNullOrEmpty() || launchPriority !in listOf("123", "132", "213", "231", "312", "321")) "123" else launchPriority
        for (app in priority) {
            when (app) {
                '1' -> if (canLaunchAweme(context, null)) return AppAvailability.AWEME_AVAILABLE
                '2' -> if (canLaunchAwemeLite(context)) return AppAvailability.AWEME_LITE_AVAILABLE
                '3' -> if (canLaunchHotsoon(context)) return AppAvailability.AWEME_HOTSOON_AVAILABLE
            }
        }
        return AppAvailability.UNAVAILABLE
    }

    /**
     * Reads the first column of the first row of the content URI: "1" gives true, "0" gives false,
     * and any other value, a null cursor or any thrown error gives null.
     */
    fun queryBooleanFlag(context: Context?, url: String?): Boolean? {
        try {
            val uri = Uri.parse(url)
            val cursor = context?.contentResolver?.query(uri, null, null, null, null)
            cursor?.moveToFirst()
            // The finally block closes the cursor even when getString throws, for example on a
            // cursor with no rows.
            val result = try { cursor?.getString(0) } finally { cursor?.close() }
            return when(result) {
                "1" -> true
                "0" -> false
                else -> null
            }
        } catch (e: Throwable) {
        }
        return null
    }

    fun buildAppInfo(context: Context?, packageName: String): JSONObject? {
        // Null is returned only for a null context or an empty package name. If the package lookup
        // throws, the object comes back empty. A failing date format stores an empty string for
        // that field.
        if (context == null || packageName.isEmpty()) {
            return null
        }
        val result = JSONObject()
        try {
            var packageInfo = context.packageManager.getPackageInfo(packageName, 0)

            // longVersionCode exists only from API 28; older releases fall back to the int
            // versionCode.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode
            result.put("version_code", versionCode)
            result.put("version_name", packageInfo.versionName)

            // 获取apk安装时间
            val firstInstallTime = packageInfo.firstInstallTime
            var timeString = try {
                // Formats with the device's default locale and time zone.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                dateFormat.format(Date(firstInstallTime))
            } catch (e: Exception) {
                ""
            }
            result.put("first_install_time", timeString)

            // 获取apk升级时间
            val lastUpdateTime = packageInfo.lastUpdateTime
            timeString = try {
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                dateFormat.format(Date(lastUpdateTime))
            } catch (e: Exception) {
                ""
            }
            result.put("last_update_time", timeString)
        } catch (e: Exception) {

        }
        return result
    }

    // Maps the current pay type to the scheme used to open the cashier
    fun getDeepLinkScheme(): String {
        return when (deepLinkUrl) {
            "" -> "ttcjpay://dypay/cashier"
            "sign_and_pay" -> "ttcjpay://dypay/sign"
            else -> "dypay://aweme"
        }
    }

    /**
     * All three conditions are computed before they are combined, so isAppInstalled runs even when
     * context is null.
     */
    fun canLaunch(context: Context?, packageName: String, scheme: String, minVersionCode: Long?): Boolean {
        val isInstalled = isAppInstalled(context, packageName)

        var isSupported = false
        if (context != null) {
            val intentToLaunch = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(scheme)
            }
            // This only shows that some activity handles the scheme, not that it belongs to
            // packageName.
            isSupported = intentToLaunch.resolveActivity(context.packageManager) != null
        }

        var versionValid = true
        // For example, with minVersionCode 230900, an installed 230500 fails; 1000000 and 99999
        // have different digit counts, so they are not compared and pass.
        if (minVersionCode != null) {
            var packageVersionCode: Long? = null
            if (context != null && !packageName.isEmpty()) {
                try {
                    val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
                    packageVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
                } catch (e: Exception) {
                }
            }
            // A version that could not be read passes the check.
            // Version codes are only compared when they have the same number of digits
            if (packageVersionCode != null && packageVersionCode.toString().length == minVersionCode.toString().length && packageVersionCode < minVersionCode) {
                versionValid = false
            }
        }

        return isInstalled && isSupported && versionValid
    }
}
