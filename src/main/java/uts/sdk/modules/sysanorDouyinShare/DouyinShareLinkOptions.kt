package uts.sdk.modules.sysanorDouyinShare

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 抖音分享：网页链接
 */
open class DouyinShareLinkOptions (
	/** 分享标题 */
	@JsonNotNull
	var title: String,
	/** 网页描述 */
	var description: String? = null,
	/** 网页地址 */
	@JsonNotNull
	var url: String,
	/** 封面图地址 */
	var coverUrl: String? = null,
	/** 透传的 state */
	var state: String? = null,
	var success: ((DouyinShareSuccess) -> Unit)? = null,
	var fail: ((UniError) -> Unit)? = null,
	var complete: ((Any) -> Unit)? = null
) : UTSObject() {}
