package uts.sdk.modules.sysanorDouyinShare

import io.dcloud.uniapp.UniError

open class DouyinShareFailImpl(errCode: Number, extraMsg: String = "") : UniError(), DouyinShareFail {
	override lateinit var errCode: Number
	init {
		this.errSubject = uniErrorSubject
		this.errCode = errCode
		// A non-empty extraMsg wins; otherwise use the uniErrors entry, or empty text.
		val msg = if (extraMsg.length > 0) extraMsg else uniErrors[errCode] ?: ""
		this.errMsg = msg
	}
}
