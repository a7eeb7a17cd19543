/*
 * Success result of a payment, with four required, non-null fields: errMsg, a numeric resultCode
 * with its resultMsg, and a raw UTSJSONObject.
 */
package uts.sdk.modules.sysanorDypay

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DyPaySuccess : UTSObject {

    @JsonNotNull
    var errMsg: String

    @JsonNotNull
    var resultCode: Number

    @JsonNotNull
    var resultMsg: String

    @JsonNotNull
    var raw: UTSJSONObject

    constructor(errMsg: String, resultCode: Number, resultMsg: String, raw: UTSJSONObject) : super() {
        this.errMsg = errMsg
        this.resultCode = resultCode
        this.resultMsg = resultMsg
        this.raw = raw
    }
}
