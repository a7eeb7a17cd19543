/*
 * Holds a success result's message, state and raw JSON as non-null fields for UTS callers.
 */
package uts.sdk.modules.sysanorDouyinShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DouyinShareSuccess(
    @JsonNotNull
    var errMsg: String,
    @JsonNotNull
    var state: String,
    @JsonNotNull
    var raw: UTSJSONObject
) : UTSObject() {
}
