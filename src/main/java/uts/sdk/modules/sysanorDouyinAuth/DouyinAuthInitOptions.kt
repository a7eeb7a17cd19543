/*
 * Typed init options carrying the ClientKey, marked non-null for JSON conversion.
 */
package uts.sdk.modules.sysanorDouyinAuth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DouyinAuthInitOptions(
	/** 抖音开放平台分配的 ClientKey */
	@JsonNotNull
	var clientKey: String,
) : UTSObject()
