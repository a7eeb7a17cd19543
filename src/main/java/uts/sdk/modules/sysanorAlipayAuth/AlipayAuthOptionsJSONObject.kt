/*
 * Untyped options as a JSON object, with callbacks held as UTSCallback; authInfo is lateinit, so
 * reading it before assignment throws.
 */
package uts.sdk.modules.sysanorAlipayAuth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AlipayAuthOptionsJSONObject : UTSJSONObject {
  lateinit var authInfo: String
  var success: UTSCallback? = null
  var fail: UTSCallback? = null
  var complete: UTSCallback? = null

  constructor() : super() {}
}
