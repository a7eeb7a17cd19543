/*
 * Typed options for one payment call. prepayId is the only required, non-null field. The ids,
 * extra and the success, fail and complete callbacks are optional and default to null.
 */
package uts.sdk.modules.sysanorDypay

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DyPayOptions : UTSObject {

    @JsonNotNull
    var prepayId: String

    var appId: String? = null

    var merchantId: String? = null

    var extra: UTSJSONObject? = null

    var success: ((DyPaySuccess) -> Unit)? = null

    /**
     * fail takes the general UniError type, so it can also receive a DyPayFailImpl, which extends
     * UniError.
     */
    var fail: ((UniError) -> Unit)? = null

    var complete: ((Any) -> Unit)? = null

    constructor(
        prepayId: String,
        appId: String? = null,
        merchantId: String? = null,
        extra: UTSJSONObject? = null,
        success: ((DyPaySuccess) -> Unit)? = null,
        fail: ((UniError) -> Unit)? = null,
        complete: ((Any) -> Unit)? = null
    ) : super() {
        this.prepayId = prepayId
        this.appId = appId
        this.merchantId = merchantId
        this.extra = extra
        this.success = success
        this.fail = fail
        this.complete = complete
    }
}
