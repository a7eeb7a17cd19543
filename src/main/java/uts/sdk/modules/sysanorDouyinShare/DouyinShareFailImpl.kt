package uts.sdk.modules.sysanorDouyinShare

import io.dcloud.uniapp.UniError

open class DouyinShareFailImpl(errCode: Number, extraMsg: String = "") : UniError(), DouyinShareFail {
	override lateinit var errCode: Number
	init {
		this.errSubject = UniErrorSubject
		this.errCode = errCode
		// A non-empty extraMsg wins; otherwise use the UniErrors entry, or empty text.
		val msg = if (extraMsg.length > 0) extraMsg else UniErrors[errCode] ?: ""
		this.errMsg = msg
	}
}
