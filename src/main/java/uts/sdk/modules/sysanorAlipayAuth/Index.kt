/*
 * Runs Alipay authInfo login on Android and reports the outcome through success, fail and complete
 * callbacks. loginByJs wraps JSON-object callbacks into AlipayAuthOptions and passes them to
 * login. login rejects an empty authInfo or a missing activity at once. Otherwise it calls
 * AlipayAuthNative.auth on the io dispatcher, parses the result string with parseResultString and
 * maps the status to one success or failure. It then calls the callbacks on the main dispatcher,
 * with complete after success or fail.
 */
package uts.sdk.modules.sysanorAlipayAuth

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.decodeURIComponent
import io.dcloud.uts.slice
import io.dcloud.uts.split

/**
* 支付宝 authInfo 授权登录。
*/
fun loginByJs(options: AlipayAuthOptionsJSONObject) {
	login(
		AlipayAuthOptions(
			options.authInfo,
			{ res -> options.success?.invoke(res) },
			{ err -> options.fail?.invoke(err) },
			{ res -> options.complete?.invoke(res) }
		)
	);
}

val UniErrorSubject = "sysanor-alipay-auth";

/**
 * Codes and default messages for the failures login reports, e.g. 1004 when the user cancels.
 */
val UniErrors: Map<Number, String> = Map<Number, String>(
	_uA(
		_uA(1001, "alipayAuth:fail authInfo is empty"),
		_uA(1002, "alipayAuth:fail current platform not supported"),
		_uA(1003, "alipayAuth:fail activity is null"),
		_uA(1004, "alipayAuth:fail user cancel"),
		_uA(1005, "alipayAuth:fail auth code missing"),
		_uA(1006, "alipayAuth:fail sdk auth failed")
	)
);

val login = fun(options: AlipayAuthOptions) {
	val authInfoTrimmed = options.authInfo.trim();
	// Whitespace-only authInfo counts as empty, so "  " fails with 1001 before any native call.
	if (authInfoTrimmed.length == 0) {
		val authInfoEmptyFail = AlipayAuthFailImpl(1001);
		options.fail?.invoke(authInfoEmptyFail);
		options.complete?.invoke(authInfoEmptyFail);
		return;
	}
	val activity = UTSAndroid.getUniActivity();
	if (activity == null) {
		val activityNullFail = AlipayAuthFailImpl(1003);
		options.fail?.invoke(activityNullFail);
		options.complete?.invoke(activityNullFail);
		return;
	}
	// The native call runs on the io dispatcher, off the main thread; the try or the catch sets
	// exactly one of the two results before the main-dispatched block reads it.
	UTSAndroid.getDispatcher("io").async(fun(_) {
		var successResult: AlipayAuthSuccess? = null;
		var failResult: AlipayAuthFailImpl? = null;
		try {
			val nativeMap: HashMap<String, String> = AlipayAuthNative.auth(activity, authInfoTrimmed);
			val resultStatus: String = nativeMap["resultStatus"] ?: "";
			val memoText: String = nativeMap["memo"] ?: "";
			val rawResult: String = nativeMap["result"] ?: "";
			val resultObject: UTSJSONObject = parseResultString(rawResult);
			// A non-string value here makes the cast throw, which the catch turns into a 1006
			// failure.
			val authCode: String = (resultObject["auth_code"] ?: "") as String;
			val userId: String = (resultObject["user_id"] ?: "") as String;
			val alipayOpenId: String = ((resultObject["alipay_open_id"] ?: resultObject["open_id"]) ?: "") as String;
			// Example: status 6001 gives 1004 with the memo; 9000 without auth_code gives 1005;
			// 9000 with it succeeds; any other status gives 1006 with the memo, or the raw result
			// when the memo is empty.
			if (resultStatus == "6001") {
				failResult = AlipayAuthFailImpl(1004, if (memoText.length > 0) { memoText } else { "" });
			} else if (resultStatus != "9000") {
				failResult = AlipayAuthFailImpl(1006, if (memoText.length > 0) { memoText } else { rawResult });
			} else if (authCode.length == 0) {
				failResult = AlipayAuthFailImpl(1005);
			} else {
				successResult = AlipayAuthSuccess(
					errMsg = "alipayAuth:ok",
					authCode = authCode,
					resultStatus = resultStatus,
					userId = userId,
					openId = alipayOpenId,
					rawData = resultObject
				);
			}
		} catch (exception: Throwable) {
			// Only a UTSError's message is forwarded; any other throwable leaves the extra message
			// empty.
			val thrownErrorMessage: String = if (exception is UTSError) {
				(exception.message ?: "");
			} else {
				"";
			};
			failResult = AlipayAuthFailImpl(
				1006,
				if (thrownErrorMessage.length > 0) { thrownErrorMessage } else { "" }
			);
		}
		UTSAndroid.getDispatcher("main").async(fun(_) {
			if (failResult != null) {
				options.fail?.invoke(failResult!!);
				options.complete?.invoke(failResult!!);
			} else if (successResult != null) {
				options.success?.invoke(successResult!!);
				options.complete?.invoke(successResult!!);
			}
		});
	});
}

/** 解析形如 key=value&key="value" 的结果字符串 */
fun parseResultString(rawResult: String): io.dcloud.uts.UTSJSONObject {
	val parsedResult: io.dcloud.uts.UTSJSONObject = _uO();
	if (rawResult.length == 0) {
		return parsedResult;
	}
	// Example: a=1&b="x%20y" gives {a: "1", b: "x y"}; a repeated key keeps its last value.
	val rawItems = rawResult.split("&");
	for (index in 0 until rawItems.length.toInt()) {
		val currentItem: String = rawItems[index];
		// Splits on the first '=' only, so a value may contain '='; items with no key or no '='
		// are skipped.
		val equalSignIndex = currentItem.indexOf("=");
		if (equalSignIndex <= 0) {
			continue;
		};
		val fieldName = currentItem.slice(0, equalSignIndex);
		val fieldValue = currentItem.slice(equalSignIndex + 1);
		var normalizedValue = fieldValue;
		// Surrounding double quotes are stripped before decoding.
		if (fieldValue.startsWith("\"") && fieldValue.endsWith("\"")) {
			normalizedValue = fieldValue.slice(1, fieldValue.length - 1);
		};
		parsedResult[fieldName] = decodeURIComponent(normalizedValue);
	}
	return parsedResult;
}
