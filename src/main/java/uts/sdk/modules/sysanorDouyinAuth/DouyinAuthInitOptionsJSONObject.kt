/*
 * JSON-object form of the init options; clientKey must be set before it is read.
 */
package uts.sdk.modules.sysanorDouyinAuth

import io.dcloud.uts.UTSJSONObject

open class DouyinAuthInitOptionsJSONObject : UTSJSONObject() {
	lateinit var clientKey: String
}
