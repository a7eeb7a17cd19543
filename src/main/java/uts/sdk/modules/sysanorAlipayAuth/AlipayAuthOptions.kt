/*
 * Typed options for an auth call: authInfo is required and marked @JsonNotNull, while the success,
 * fail and complete callbacks are optional and default to null.
 */
package uts.sdk.modules.sysanorAlipayAuth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AlipayAuthOptions : UTSObject {
  @JsonNotNull
  var authInfo: String
  var success: ((res: AlipayAuthSuccess) -> Unit)? = null
  var fail: ((err: UniError) -> Unit)? = null
  var complete: ((res: Any) -> Unit)? = null

  constructor(authInfo: String, success: ((res: AlipayAuthSuccess) -> Unit)? = null, fail: ((err: UniError) -> Unit)? = null, complete: ((res: Any) -> Unit)? = null) : super() {
    this.authInfo = authInfo
    this.success = success
    this.fail = fail
    this.complete = complete
  }
}
