/*
 * Connects uni-app on Android to a Douyin payment SDK through DyPayNative. init caches a trimmed
 * appId in moduleAppId and passes it to the native layer. pay first checks the prepayId and the
 * current Activity, then builds a string map of SDK parameters and calls DyPayNative.pay on the
 * main dispatcher. It turns the SDK's JSON resultCode into either a success or a numbered failure.
 * On each path shown, complete is called after success or fail. The ByJs functions turn
 * JSON-object options into typed options and forward them.
 */
package uts.sdk.modules.sysanorDypay

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.toString
import java.util.HashMap

// 抖音支付插件 - Android 版本

val UniErrorSubject: String = "sysanor-dypay"

val UniErrors: Map<Number, String> = Map(_uA(
	_uA(1001, "dypay:fail prepayId is empty"),
	_uA(1002, "dypay:fail current platform not supported"),
	_uA(1003, "dypay:fail activity is null"),
	_uA(1004, "dypay:fail user cancel"),
	_uA(1005, "dypay:fail douyin app not installed or unusable"),
	_uA(1006, "dypay:fail sdk pay failed"),
	_uA(1007, "dypay:fail not initialized, call init() first")
))

/**
 * 模块级 appId 缓存，init 时写入，pay 时兜底使用。
 */
var moduleAppId: String = ""

/**
 * 初始化抖音支付。
 */
val init = fun (options: DyPayInitOptions) {
	// A blank appId after trimming is ignored, so any value cached earlier stays in place.
	val appId = options.appId.trim()
	if (appId.isEmpty()) {
		return
	}
	moduleAppId = appId
	try {
		// Errors from the native setter are swallowed, so init never throws, and moduleAppId is
		// already set for buildPayInfo.
		DyPayNative.setAppId(appId)
	} catch (_: Throwable) {}
}

/**
 * 拉起抖音支付。
 */
val pay = fun (options: DyPayOptions) {
	// === 第 1 步：基础参数校验 ===
	val prepayId = options.prepayId.trim()
	// This check runs on the calling thread before any dispatch, so fail and complete run before
	// pay returns.
	if (prepayId.isEmpty()) {
		val err = DyPayFailImpl(1001)
		options.fail?.invoke(err)
		options.complete?.invoke(err)
		return
	}

	// === 第 2 步：取 Activity ===
	val activity = UTSAndroid.getUniActivity()
	if (activity == null) {
		val err = DyPayFailImpl(1003)
		options.fail?.invoke(err)
		options.complete?.invoke(err)
		return
	}

	// === 第 3 步：补 appId（init 没调时的兜底） ===
	val callerAppId = (options.appId ?: "").trim()
	// A per-call appId is passed to the native layer but does not update moduleAppId.
	if (callerAppId.length > 0) {
		try {
			DyPayNative.setAppId(callerAppId)
		} catch (_: Throwable) {}
	}

	// === 第 4 步：构造 payInfo ===
	val payInfo = buildPayInfo(options, prepayId)

	// === 第 5 步：派发到主线程调 SDK ===
	UTSAndroid.getDispatcher("main").async(fun (_) {
		try {
			// Results are posted again to the main dispatcher, so callers get them there whichever
			// thread runs this callback.
			DyPayNative.pay(activity, payInfo) { raw ->
				val rawJson = parseRaw(raw)
				// A missing resultCode becomes an empty string and lands in the else branch, which
				// gives code 1006 with the message "dypay sdk result code: ".
				val resultCode = (rawJson.getString("resultCode") ?: "").trim()
				val errorMsg = rawJson.getString("errorMsg") ?: ""

				// 回到主线程派发结果
				UTSAndroid.getDispatcher("main").async(fun (_) {
					when {
						resultCode == "0" -> {
							// Only resultCode "0" counts as success, and the parsed raw JSON is
							// passed through unchanged.
							val success = DyPaySuccess("dypay:ok", 0, errorMsg, rawJson)
							options.success?.invoke(success)
							options.complete?.invoke(success)
						}
						resultCode == "1" -> {
							val err = DyPayFailImpl(1004, if (errorMsg.length > 0) errorMsg else "")
							options.fail?.invoke(err)
							options.complete?.invoke(err)
						}
						resultCode == "100" -> {
							// For resultCode "100", an empty errorMsg falls back to the
							// version-too-low text under code 1005.
							val err = DyPayFailImpl(1005, if (errorMsg.length > 0) errorMsg else "douyin app version too low")
							options.fail?.invoke(err)
							options.complete?.invoke(err)
						}
						else -> {
							val err = DyPayFailImpl(1006, if (errorMsg.length > 0) errorMsg else "dypay sdk result code: " + resultCode)
							options.fail?.invoke(err)
							options.complete?.invoke(err)
						}
					}
				})
			}
		} catch (e: Throwable) {
			// Only a UTSError's message is kept; any other throwable gives an empty message.
			val message = if (e is UTSError) e.message else ""
			val err = DyPayFailImpl(1006, if (message.length > 0) message else "")
			UTSAndroid.getDispatcher("main").async(fun (_) {
				options.fail?.invoke(err)
				options.complete?.invoke(err)
			})
		}
	})
}

/**
 * 当前设备抖音支付是否可用。
 */
val isDyPayAvailable = fun (): Boolean {
	// A missing app context or any exception reports the service as unavailable instead of
	// throwing.
	return try {
		val context = UTSAndroid.getAppContext() ?: return false
		DyPayNative.isAvailable(context)
	} catch (_: Throwable) {
		false
	}
}

// ==================== 内部工具 ====================

/**
 * 构造 SDK 入参 HashMap。
 * 字段映射：
 * - prepayid <- prepayId
 * - appid <- appId（options 优先，否则用 init 缓存的 moduleAppId）
 * - partnerid <- merchantId
 * - extra 的所有 KV 直接合并进去
 */
fun buildPayInfo(options: DyPayOptions, prepayId: String): HashMap<String, String> {
	val map: HashMap<String, String> = HashMap()
	map.put("prepayid", prepayId)

	// For example, an options.appId of " " with moduleAppId "abc" gives appid "abc"; if both are
	// empty, the key is left out.
	var appId = (options.appId ?: "").trim()
	if (appId.length == 0) {
		appId = moduleAppId
	}
	if (appId.length > 0) {
		map.put("appid", appId)
	}

	val partnerId = (options.merchantId ?: "").trim()
	if (partnerId.length > 0) {
		map.put("partnerid", partnerId)
	}

	// extra is merged last, so its keys can overwrite prepayid, appid or partnerid; null values
	// are skipped.
	options.extra?.let { extra ->
		for (key in UTSJSONObject.keys(extra)) {
			val value = extra[key]
			if (value !== null) {
				map.put(key, value.toString(10))
			}
		}
	}

	return map
}

fun parseRaw(jsonText: String): UTSJSONObject {
	// Empty text or a JSON null both give an empty object, so callers can read fields without null
	// checks.
	if (jsonText.length == 0) {
		return _uO()
	}

	val result = JSON.parse(jsonText)
	if (result === null) {
		return _uO()
	}

	return result as UTSJSONObject
}

// ==================== JS 端调用入口 ====================

fun initByJs(options: DyPayInitOptionsJSONObject) {
	init(
		DyPayInitOptions(
			appId = options.appId,
			callbackScheme = options.callbackScheme,
			universalLink = options.universalLink
		)
	)
}

fun payByJs(options: DyPayOptionsJSONObject) {
	// Each JS callback is wrapped, so pay's results reach it unchanged.
	pay(
		DyPayOptions(
			prepayId = options.prepayId,
			appId = options.appId,
			merchantId = options.merchantId,
			extra = options.extra,
			success = fun (res) {
				options.success?.invoke(res)
			},
			fail = fun (err) {
				options.fail?.invoke(err)
			},
			complete = fun (res) {
				options.complete?.invoke(res)
			}
		)
	)
}

/**
 * Forwards to isDyPayAvailable, so it returns false instead of throwing.
 */
fun isDyPayAvailableByJs(): Boolean {
	return isDyPayAvailable()
}
