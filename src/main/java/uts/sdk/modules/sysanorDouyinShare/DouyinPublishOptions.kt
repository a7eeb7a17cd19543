package uts.sdk.modules.sysanorDouyinShare

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * 图文 / 视频发布参数
 */
open class DouyinPublishOptions (
	@JsonNotNull
	var mediaType: Number,
	/** 图文内图片路径 */
	var imagePaths: UTSArray<String>? = null,
	/** 视频路径 */
	var videoPath: String? = null,
	/** 标题或话题文案 */
	var title: String? = null,
	/** 话题标签列表 */
	var hashtags: UTSArray<String>? = null,
	/** 是否以 story 形式发布 */
	var publishStory: Boolean? = null,
	/** 可选：小程序锚点 */
	var microApp: DouyinMicroAppAnchor? = null,
	/** 透传的 state */
	var state: String? = null,
	var success: ((DouyinShareSuccess) -> Unit)? = null,
	var fail: ((UniError) -> Unit)? = null,
	var complete: ((Any) -> Unit)? = null
) : UTSObject() {}
