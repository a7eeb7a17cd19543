/*
 * Payment failure error type: a uni error whose numeric errCode can be reassigned.
 */
package uts.sdk.modules.sysanorDypay

import io.dcloud.uniapp.IUniError

interface DyPayFail : IUniError {

    override var errCode: Number
}
