package uts.sdk.modules.sysanorVoiceStream

import io.dcloud.uniapp.IUniError

// 语音流错误接口：在 IUniError 上声明 errCode
interface VoiceStreamFail : IUniError {
	/**
	 * Declared var so VoiceStreamFailImpl can assign it in its constructor.
	 */
	override var errCode: Number
}
