/*
 * Owns a single `AudioRecord` and one background reader thread. `start` opens the recorder and
 * launches the thread, which appends each chunk it reads to `buffer` under `lock`. `readBase64`
 * drains that buffer, and `stop` sets `stopFlag`, then joins the thread and releases the recorder
 * outside the lock. `recording` and `stopFlag` are volatile so the thread loop and `isRecording`
 * can read them without locking. Calling `stop` clears any PCM data that has not been read yet.
 */
package uts.sdk.modules.sysanorVoiceStream

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Base64

import io.dcloud.uts.console

import java.io.ByteArrayOutputStream

/**
 * Android 原生语音流录音。
 *
 * 后台线程从 AudioRecord 读取 PCM 写入共享缓冲区 [buffer]（由 lock 保护），
 * JS 侧通过 [readBase64] 定时拉取 PCM 数据，通过 [stop] 结束录音。
 */
object VoiceStreamNative {

	// 音频源编码：1 mic / 0 recognition
	private const val AUDIO_SOURCE_MIC = 1
	private const val AUDIO_SOURCE_RECOGNITION = 0

	// 原生硬编码默认值（调用方未传 / 传 0 时回退）
	private const val DEFAULT_SAMPLE_RATE = 16000
	private const val DEFAULT_MAX_BUFFER = 4 * 1024 * 1024
	private const val DEFAULT_READ_CHUNK = 3200

	// 共享 PCM 缓冲区
	private val lock = Any()
	private val buffer = ByteArrayOutputStream()
	// AudioRecord 实例 + 后台读取线程
	private var audioRecord: AudioRecord? = null
	private var recordThread: Thread? = null

	// 线程控制
	@Volatile
	private var recording = false
	@Volatile
	private var stopFlag = false

	// droppedBytes 读写走 lock
	private var droppedBytes = 0

	// 缓冲区上限与单次读取字节数，start() 时设置
	private var maxBufferBytes = DEFAULT_MAX_BUFFER
	private var readChunkBytes = DEFAULT_READ_CHUNK

	/**
	 * 启动 PCM 录音到缓冲区
	 * @return 错误消息；成功返回空串
	 */
	fun start(
		sampleRate: Int,
		maxBufferBytes: Int,
		audioSource: Int,
		chunkBytes: Int,
	): String {
		synchronized(lock) {
			// A second call while recording returns "" and keeps the current recorder and
			// settings.
			if (recording) return ""
		}
		val rate = if (sampleRate > 0) sampleRate else DEFAULT_SAMPLE_RATE
		// audio_source 映射：1 mic→MIC / 其余→VOICE_RECOGNITION
		val streamSource = when (audioSource) {
			AUDIO_SOURCE_MIC -> MediaRecorder.AudioSource.MIC
			else -> MediaRecorder.AudioSource.VOICE_RECOGNITION
		}
		val minBufSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
		// A non-positive result means the device rejects this rate with mono 16-bit PCM.
		if (minBufSize <= 0) return "min buffer size invalid"
		// For example, at 16000 Hz `rate * 2` is 32000 bytes, which is one second of mono 16-bit
		// audio; this is used unless twice the minimum is larger.
		val bufferSize = maxOf(minBufSize * 2, rate * 2)  // 内部 AudioRecord 缓冲区
		val record = try {
			AudioRecord(streamSource, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
		} catch (e: Exception) {
			return "audio record init failed"
		}
		if (record.state != AudioRecord.STATE_INITIALIZED) {
			try { record.release() } catch (_: Exception) {}
			return "audio record init failed"
		}
		try {
			record.startRecording()
		} catch (e: Exception) {
			try { record.release() } catch (_: Exception) {}
			return "audio record start failed"
		}
		// The shared state is published only after `startRecording` has succeeded, so a failed
		// start leaves the previous fields untouched.
		synchronized(lock) {
			this.audioRecord = record
			this.stopFlag = false
			this.recording = true
			this.maxBufferBytes = if (maxBufferBytes > 0) maxBufferBytes else DEFAULT_MAX_BUFFER
			this.readChunkBytes = if (chunkBytes > 0) chunkBytes else DEFAULT_READ_CHUNK
			this.droppedBytes = 0
		}
		// 启动后台读取线程：阻塞 read + 写入缓冲区
		val thread = Thread {
			// The staging size is fixed when the thread starts; the default of 3200 bytes is 1600
			// samples, or 100 ms at 16 kHz.
			val stagingBuf = ByteArray(this.readChunkBytes)
			while (!stopFlag) {
				val n = try {
					record.read(stagingBuf, 0, stagingBuf.size)
				} catch (e: Exception) {
					AudioRecord.ERROR_BAD_VALUE
				}
				when {
					n > 0 -> appendData(stagingBuf, n)
					// ERROR_BAD_VALUE（含 read 异常）：短暂等待后重试
					n == AudioRecord.ERROR_BAD_VALUE -> {
						try { Thread.sleep(20) } catch (_: Exception) {}
					}
					// 其余错误码视为致命：释放录音并结束读取，下一次 start() 从干净状态开始
					n < 0 -> {
						// The thread releases the record only if it is still the current instance;
						// if `stop` has already taken it, `stop` does the release instead.
						val owned = synchronized(lock) {
							(audioRecord === record).also { if (it) { recording = false; audioRecord = null; recordThread = null } }
						}
						if (owned) try { record.release() } catch (_: Exception) {}
						break
					}
				}
			}
		}
		thread.start()
		synchronized(lock) {
			recordThread = thread
		}
		return ""
	}

	// 追加 PCM 数据；超过上限时丢弃最旧的一半并累计丢弃字节数
	private fun appendData(data: ByteArray, len: Int) {
		synchronized(lock) {
			buffer.write(data, 0, len)
			// Keeps the newest half. For example, with a 4194304-byte limit and 3200 new bytes,
			// the size is 4197504; 2098752 bytes are kept and 2098752 are added to `droppedBytes`.
			if (buffer.size() > maxBufferBytes) {
				val arr = buffer.toByteArray()
				buffer.reset()
				val half = arr.size / 2
				buffer.write(arr, arr.size - half, half)
				droppedBytes += (arr.size - half)
				console.warn("VoiceStreamNative buffer exceeded limit, dropped oldest half")
			}
		}
	}

	/**
	 * 读取并清空所有缓冲区数据（base64 编码返回）
	 * @return base64 编码的 PCM 数据；缓冲区为空时返回空字符串 ""
	 */
	fun readBase64(): String {
		val arr = synchronized(lock) {
			// This `return` exits `readBase64` with "" and leaves the empty buffer untouched.
			if (buffer.size() == 0) return ""
			val result = buffer.toByteArray()
			buffer.reset()
			result
		}
		// `NO_WRAP` keeps the Base64 text on a single line.
		return Base64.encodeToString(arr, Base64.NO_WRAP)
	}

	/**
	 * 停止录音并释放硬件资源（允许重复调用）
	 * Thread.join 与硬件释放放在锁外执行，不阻塞持锁的读写
	 */
	fun stop() {
		val toJoin: Thread?
		val recordToStop: AudioRecord?
		synchronized(lock) {
			stopFlag = true
			recording = false
			// 临界区内取出实例，后续 join / stop / release 在锁外进行
			toJoin = recordThread
			recordToStop = audioRecord
			// 清空引用，下一次 start() 从干净状态开始
			recordThread = null
			audioRecord = null
		}
		if (toJoin != null) {
			try {
				// The wait is capped at 500 ms, after which the recorder is stopped even if the
				// thread is still inside `read`.
				toJoin.join(500)
			} catch (_: Exception) {}
		}
		if (recordToStop != null) {
			try { recordToStop.stop() } catch (_: Exception) {}
			try { recordToStop.release() } catch (_: Exception) {}
		}
		synchronized(lock) {
			// PCM that was not read is discarded here, but `droppedBytes` keeps its count until
			// the next `start`.
			buffer.reset()
		}
	}

	/**
	 * 以字符串返回 droppedBytes
	 */
	fun droppedText(): String = synchronized(lock) { droppedBytes.toString() }

	/**
	 * Reads the volatile flag without taking `lock`.
	 */
	fun isRecording(): Boolean = recording
}
