package uts.sdk.modules.sysanorAlipayAuth

import io.dcloud.uniapp.UniError

open class AlipayAuthFailImpl : UniError, AlipayAuthFail {
  override lateinit var errCode: Number

  /**
   * errMsg ends up empty when extraMsg is empty and no message is registered for errCode.
   */
  constructor(errCode: Number, extraMsg: String = "") : super() {
    this.errSubject = UniErrorSubject
    this.errCode = errCode
    // Falls back to the message registered for the error code
    this.errMsg = if (extraMsg.length > 0) extraMsg else (UniErrors.get(errCode) ?: "")
  }
}
