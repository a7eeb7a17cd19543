/*
 * Result passed to login's success and complete callbacks: the ok message, the returned auth code,
 * the echoed state, the granted scope and the whole parsed native reply.
 */
package uts.sdk.modules.sysanorDouyinAuth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DouyinAuthSuccess(
    // 错误信息
    @JsonNotNull
    open var errMsg: String,
    // authCode
    @JsonNotNull
    open var authCode: String,
    // state
    @JsonNotNull
    open var state: String,
    // 授权回包 scope
    @JsonNotNull
    open var grantedPermissions: String,
    // 原始结果对象
    @JsonNotNull
    open var raw: UTSJSONObject) : UTSObject() {
}
