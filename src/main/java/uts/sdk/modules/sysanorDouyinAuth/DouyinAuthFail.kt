/*
 * Error contract for Douyin auth failures, adding a numeric errCode.
 */
package uts.sdk.modules.sysanorDouyinAuth

import io.dcloud.uniapp.IUniError

interface DouyinAuthFail : IUniError {
	override var errCode: Number
}
