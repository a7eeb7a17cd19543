/*
 * Init parameters holding one required, non-null clientKey string.
 */
package uts.sdk.modules.sysanorDouyinShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DouyinShareInitOptions (
	/** 抖音开放平台 clientKey */
	@JsonNotNull
	var clientKey: String
) : UTSObject() {}
