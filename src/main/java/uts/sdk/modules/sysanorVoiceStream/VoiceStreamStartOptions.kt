package uts.sdk.modules.sysanorVoiceStream

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

// start 的参数；所有字段可选
open class VoiceStreamStartOptions(
	var sampleRate: Number? = null,
	var audioSource: String? = null,
	var maxBufferBytes: Number? = null,
	var readChunkBytes: Number? = null,
	var success: (() -> Unit)? = null,
	var fail: ((UniError) -> Unit)? = null,
	var complete: ((Any) -> Unit)? = null,
) : UTSObject()
