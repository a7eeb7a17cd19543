/*
 * JSON form of init options; reading clientKey unset throws.
 */
package uts.sdk.modules.sysanorDouyinShare

import io.dcloud.uts.UTSJSONObject

open class DouyinShareInitOptionsJSONObject : UTSJSONObject() {
	lateinit var clientKey: String
}
