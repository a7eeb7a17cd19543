/*
 * Builds the error object given to `fail` and `complete`: the subject is fixed, and an empty
 * `extraMsg` falls back to the `UniErrors` text for `errCode`.
 */
package uts.sdk.modules.sysanorVoiceStream

import io.dcloud.uniapp.UniError

/**
 * 语音流错误对象；extraMsg 为空时使用 UniErrors 中的默认错误信息。
 */
open class VoiceStreamFailImpl : UniError, VoiceStreamFail {

	open override lateinit var errCode: Number

	constructor(errCode: Number, extraMsg: String = "") {
		this.errSubject = UniErrorSubject
		this.errCode = errCode
		var msg = extraMsg
		if (msg.length <= 0) {
			// A code missing from `UniErrors` leaves `errMsg` empty.
			msg = UniErrors.get(errCode) ?: ""
		}
		this.errMsg = msg
	}
}
