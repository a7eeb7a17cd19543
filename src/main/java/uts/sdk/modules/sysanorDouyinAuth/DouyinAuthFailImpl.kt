/*
 * Builds a Douyin auth error whose message is extraMsg, or the UniErrors entry for errCode when
 * extraMsg is empty.
 */
package uts.sdk.modules.sysanorDouyinAuth

import io.dcloud.uniapp.UniError

open class DouyinAuthFailImpl(
	errCode: Number,
	extraMsg: String = ""
) : UniError(), DouyinAuthFail {
	override lateinit var errCode: Number
	init {
		this.errSubject = UniErrorSubject;
		this.errCode = errCode;
		var finalErrMsg = extraMsg;
		if (finalErrMsg.length <= 0) {
			finalErrMsg = UniErrors[errCode] ?: "";
		}
		this.errMsg = finalErrMsg;
	}
}
