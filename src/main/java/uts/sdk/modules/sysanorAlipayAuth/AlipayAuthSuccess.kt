/*
 * Result of a successful auth. It holds a message, auth code, result status, user and open IDs,
 * and the raw data as a JSON object. All six fields are @JsonNotNull and required by the
 * constructor.
 */
package uts.sdk.modules.sysanorAlipayAuth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class AlipayAuthSuccess : UTSObject {
  @JsonNotNull
  var errMsg: String
  @JsonNotNull
  var authCode: String
  @JsonNotNull
  var resultStatus: String
  @JsonNotNull
  var userId: String
  @JsonNotNull
  var openId: String
  @JsonNotNull
  var rawData: UTSJSONObject

  constructor(errMsg: String, authCode: String, resultStatus: String, userId: String, openId: String, rawData: UTSJSONObject) : super() {
    this.errMsg = errMsg
    this.authCode = authCode
    this.resultStatus = resultStatus
    this.userId = userId
    this.openId = openId
    this.rawData = rawData
  }
}
