package uts.sdk.modules.sysanorDouyinShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 抖音「小程序锚点」。
 */
open class DouyinMicroAppAnchor (
	/** 小程序 AppId */
	@JsonNotNull
	var appId: String,
	/** 展示给用户的标题 */
	@JsonNotNull
	var title: String,
	/** 打开小程序时的路径 */
	var path: String? = null,
	/** 可选说明 */
	var description: String? = null,
	/** 第三方小程序 scheme */
	var thirdAppSchema: String? = null
) : UTSObject() {}
