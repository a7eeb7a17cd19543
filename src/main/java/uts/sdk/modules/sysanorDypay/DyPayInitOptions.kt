/*
 * Typed init options: appId is required and marked non-null for JSON conversion, while
 * callbackScheme and universalLink are optional and default to null.
 */
package uts.sdk.modules.sysanorDypay

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DyPayInitOptions : UTSObject {

    @JsonNotNull
    var appId: String

    var callbackScheme: String? = null

    var universalLink: String? = null

    constructor(appId: String, callbackScheme: String? = null, universalLink: String? = null) : super() {
        this.appId = appId
        this.callbackScheme = callbackScheme
        this.universalLink = universalLink
    }
}
