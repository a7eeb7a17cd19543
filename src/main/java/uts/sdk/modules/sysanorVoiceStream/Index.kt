/*
 * Wraps the native recorder as a callback API: `start` checks the recording state, asks for the
 * microphone permission, then `startNative` checks the options and starts `VoiceStreamNative`.
 * Success and failure are both sent back through `dispatch`, so the `success`, `fail` and
 * `complete` callbacks run on the main thread. `read`, `stop`, `isRecording` and `dropped` pass
 * straight through to the native singleton and catch any throwable, returning a fixed fallback
 * instead. The `ByJs` functions adapt JSON options and forward to these same functions.
 */
package uts.sdk.modules.sysanorVoiceStream

import io.dcloud.uniapp.UniError
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSError
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

val UniErrorSubject = "sysanor-voice-stream"

/**
 * Error text for each code; `VoiceStreamFailImpl` falls back to this text when no extra message is
 * given.
 */
val UniErrors = Map<Number, String>(
	_uA(
		_uA(1001, "voice-stream:fail microphone permission denied"),
		_uA(1002, "voice-stream:fail start recording failed"),
		_uA(1003, "voice-stream:fail invalid options（sampleRate / maxBufferBytes / audioSource）"),
	)
)

// 未传或传 0 时使用的默认采样率
val DEFAULT_SAMPLE_RATE: Number = 16000

// PCM 采样率白名单
val SUPPORTED_RATES: UTSArray<Number> = _uA(
	8000, 11025, 16000, 22050, 32000, 44100, 48000
)

/**
 * 当前环境是否支持录音模块
 * 注：这里只查 Context 是否可用，不实例化 AudioRecord。
 */
val isSupported = fun (): Boolean {
	try {
		return null != UTSAndroid.getAppContext()
	} catch (e: Throwable) {
		// Any throwable from looking up the Context counts as unsupported rather than escaping to
		// the caller.
		return false
	}
}

/**
 * 在 main 线程执行回调
 */
fun dispatch(cb: () -> Unit) {
	UTSAndroid.getDispatcher("main").async({
		_ -> cb()
	})
}

/**
 * 失败回调：fail 与 complete 均投递到 main 线程。
 */

fun failTo(options: VoiceStreamStartOptions, errCode: Number, msg: String) {
	// The error object is built on the calling thread, and only the callbacks are deferred;
	// `complete` receives the same object as `fail`.
	val impl = VoiceStreamFailImpl(errCode, msg)
	dispatch {
		options.fail?.invoke(impl)
		options.complete?.invoke(impl)
	}
}

/**
 * 依次校验 sampleRate 白名单、audioSource 枚举、maxBufferBytes / readChunkBytes 区间，
 * 通过后启动原生录音。
 */

fun startNative(options: VoiceStreamStartOptions) {
	// A null or non-positive value becomes 16000; for example 44100 is kept as is, while 0 or -1
	// becomes 16000.
	val sampleRate = if ((options.sampleRate ?: 0) > 0) options.sampleRate!! else DEFAULT_SAMPLE_RATE
	var supported = false
	for (i in 0 until SUPPORTED_RATES.length.toInt()) {
		if (numberEquals(sampleRate, SUPPORTED_RATES[i])) { supported = true; break }
	}
	if (!supported) {
		failTo(options, 1003, "unsupported sampleRate: " + sampleRate.toString(10))
		return
	}
	// A null or empty `audioSource` keeps code 0, which is recognition.
	val source = options.audioSource ?: ""
	// audioSource 编码：0 recognition / 1 mic
	var audioSourceCode = 0
	if ("" != source) {
		if ("mic" == source) {
			audioSourceCode = 1
		} else if ("recognition" != source) {
			failTo(options, 1003, "unknown audioSource: " + source)
			return
		}
	}
	// 0 表示交给原生层使用默认值
	var maxBuffer: Number = 0
	val parsedMaxBuffer = options.maxBufferBytes ?: 0
	// Only positive values are checked; for example 32768 is below 65536 and fails with 1003,
	// while 0 leaves `maxBuffer` at 0 so the native side uses its 4 MB default.
	if (parsedMaxBuffer > 0) {
		if (parsedMaxBuffer < 64 * 1024 || parsedMaxBuffer > 16 * 1024 * 1024) {
			failTo(options, 1003, "maxBufferBytes out of range (64KB ~ 16MB)")
			return
		}
		maxBuffer = parsedMaxBuffer
	}
	var chunkBytes: Number = 0
	val parsedChunk = options.readChunkBytes ?: 0
	if (parsedChunk > 0) {
		// 限制区间：最低 320B 约合 16kHz 下 10ms 单帧
		if (parsedChunk < 320 || parsedChunk > 64 * 1024) {
			failTo(options, 1003, "readChunkBytes out of range (320 ~ 64KB)")
			return
		}
		chunkBytes = parsedChunk
	}
	// native 启动失败时返回非空错误信息，走 1002
	val err = try {
		// The native call returns "" on success. An exception is turned into its `UTSError`
		// message, or into fixed text for any other throwable.
		VoiceStreamNative.start(sampleRate.toInt(), maxBuffer.toInt(), audioSourceCode, chunkBytes.toInt())
	} catch (e: Throwable) {
		(e as? UTSError)?.message ?: "native start exception"
	}
	if ("" != err) {
		failTo(options, 1002, err)
		return
	}
	// Reached only after every check has passed and the native start has returned ""; `complete`
	// receives "" on success.
	dispatch {
		options.success?.invoke()
		options.complete?.invoke("")
	}
}

/**
 * null sampleRate  → 走默认 16000
 * ≤0 sampleRate    → 同 null
 * 不支持采样率     → 1003
 * 未知 audioSource → 1003
 * 1001 / 1002 / 1003 互斥；多个 fail 一次只调一个
 */

val start = fun (options: VoiceStreamStartOptions) {
	// When a recording is already running, the new options are not applied; the caller gets
	// success with the old sample rate, source and limits.
	if (isRecording()) {
		// 允许"重复启动"——已经在录了直接走 success，复用旧的 AudioRecord 实例
		dispatch {
			options.success?.invoke()
			options.complete?.invoke("")
		}
		return
	}
	val perm = "android.permission.RECORD_AUDIO"
	try {
		// If `getUniActivity()` is null, the `!!` throws and the catch below reports 1002. With an
		// empty message, `VoiceStreamFailImpl` then uses the default 1002 text.
		UTSAndroid.requestSystemPermission(UTSAndroid.getUniActivity()!!, _uA(perm),
			fun (
				isAllGranted: Boolean,
				grantedList: UTSArray<String>
			) {
				if (!isAllGranted) {
					// 用户拒绝或永久拒绝：都走 1001
					failTo(options, 1001, "")
					return
				}
				startNative(options)
			},
			fun (
				doNotAskAgain: Boolean,
				grantedList: UTSArray<String>
			) {
				// 权限请求失败：同样走 1001
				failTo(options, 1001, "")
			}
		)
	} catch (e: Throwable) {
		// 请求权限过程中的异常走 1002
		val msg = (e as? UTSError)?.message ?: ""
		failTo(options, 1002, msg)
	}
}

/**
 * 返回缓冲区所有 PCM 数据（base64 编码）并清空缓冲区。
 * 缓冲区为空或出错时返回空字符串 ""。
 */
val read = fun (): String {
	try {
		return VoiceStreamNative.readBase64()
	} catch (e: Throwable) {
		return ""
	}
}

/**
 * 允许重复 stop（未启动时静默）
 */
val stop = fun () {
	try {
		VoiceStreamNative.stop()
	} catch (e: Throwable) {
	}
}

/**
 * 是否正在录音
 */
val isRecording = fun (): Boolean {
	try {
		return VoiceStreamNative.isRecording()
	} catch (e: Throwable) {
		return false
	}
}

/**
 * 自本次 start 起因缓冲区超限被丢弃的 PCM 字节数（字符串）。
 * 出错时返回 "0"
 */
val dropped = fun (): String {
	try {
		return VoiceStreamNative.droppedText()
	} catch (e: Throwable) {
		return "0"
	}
}

fun isSupportedByJs(): Boolean = isSupported()

/**
 * Each `UTSCallback` is wrapped in a typed lambda, and each lambda calls its callback only if the
 * JS side supplied one.
 */
fun startByJs(options: VoiceStreamStartOptionsJSONObject) = start(VoiceStreamStartOptions(
	sampleRate = options.sampleRate,
	audioSource = options.audioSource,
	maxBufferBytes = options.maxBufferBytes,
	readChunkBytes = options.readChunkBytes,
	success = fun() { options.success?.invoke() },
	fail = fun(e: UniError) { options.fail?.invoke(e) },
	complete = fun(o: Any) { options.complete?.invoke(o) },
))

fun readByJs(): String = read()

fun stopByJs() = stop()

fun isRecordingByJs(): Boolean = isRecording()

fun droppedByJs(): String = dropped()
