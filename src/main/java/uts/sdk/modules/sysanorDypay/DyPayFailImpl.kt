/*
 * Concrete payment error. The constructor sets the subject and code, then takes errMsg from
 * extraMsg, or, when extraMsg is empty, looks it up in UniErrors by code.
 */
package uts.sdk.modules.sysanorDypay

import io.dcloud.uniapp.UniError

internal open class DyPayFailImpl : UniError, DyPayFail {
    override lateinit var errCode: Number

    constructor(errCode: Number, extraMsg: String = "") : super() {
        errSubject = UniErrorSubject
        this.errCode = errCode
        val msg = if (extraMsg.length <= 0) UniErrors[errCode] ?: "" else extraMsg
        errMsg = msg
    }
}
