/*
 * Holds the start options as they arrive from JS. `startByJs` copies the four option fields and
 * wraps each `UTSCallback` in a typed lambda.
 */
package uts.sdk.modules.sysanorVoiceStream

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

// JS 侧传入的 start 参数，回调为 UTSCallback
open class VoiceStreamStartOptionsJSONObject : UTSJSONObject(){
	var sampleRate: Number? = null
	var audioSource: String? = null
	var maxBufferBytes: Number? = null
	var readChunkBytes: Number? = null
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
	var complete: UTSCallback? = null
}
