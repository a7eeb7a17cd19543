/*
 * JSON-object form of the payment options. Its three callbacks are held as untyped UTSCallback
 * values, not typed function types, and prepayId is late-initialized.
 */
package uts.sdk.modules.sysanorDypay

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DyPayOptionsJSONObject : UTSJSONObject() {
    open lateinit var prepayId: String

    open var appId: String? = null

    open var merchantId: String? = null

    open var extra: UTSJSONObject? = null

    open var success: UTSCallback? = null

    open var fail: UTSCallback? = null

    open var complete: UTSCallback? = null
}
