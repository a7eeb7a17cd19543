/*
 * Share error contract: an IUniError whose errCode is a mutable Number.
 */
package uts.sdk.modules.sysanorDouyinShare

import io.dcloud.uniapp.IUniError

interface DouyinShareFail : IUniError {
	override var errCode: Number
}
