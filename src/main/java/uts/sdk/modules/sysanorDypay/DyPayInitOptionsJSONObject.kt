/*
 * JSON-object form of the init options: appId is late-initialized and both link fields are
 * nullable.
 */
package uts.sdk.modules.sysanorDypay

import io.dcloud.uts.UTSJSONObject

open class DyPayInitOptionsJSONObject : UTSJSONObject() {
    open lateinit var appId: String

    open var callbackScheme: String? = null

    open var universalLink: String? = null
}
