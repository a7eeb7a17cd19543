/*
 * Error type whose errCode is redeclared as a Number.
 */
package uts.sdk.modules.sysanorAlipayAuth

import io.dcloud.uniapp.IUniError

interface AlipayAuthFail : IUniError {
  override var errCode: Number
}
