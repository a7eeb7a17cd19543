/*
 * Each test starts Host and grants RECORD_AUDIO, and @After stops recording so nothing carries
 * into the next test. Host.microphone feeds PCM to AudioRecord, and readByJs returns what has been
 * buffered since the last read, as Base64. Tests cover the round trip, inclusive option bounds,
 * the permission check and the dropping of old bytes once the buffer overflows.
 */
package uts.sdk.modules.sysanorVoiceStream

import android.util.Base64
import example.Host
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.Recorder
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class VoiceStreamTest {

	@Before
	fun grantTheMicrophone() {
		Host.start()
		Host.grant("android.permission.RECORD_AUDIO")
	}

	@After
	fun stopRecording() {
		stopByJs()
	}

	/**
	 * Settling after startByJs lets success or fail fire before the Recorder is returned.
	 */
	private fun start(configure: (VoiceStreamStartOptionsJSONObject) -> Unit = {}): Recorder {
		val recorder = Recorder()
		startByJs(recorder.wire(VoiceStreamStartOptionsJSONObject().also(configure)))
		Host.settle()
		return recorder
	}

	/** Reads until the given number of bytes has come, for at most five seconds. */
	private fun readBytes(count: Int): ByteArray {
		val read = ByteArrayOutputStream()
		val end = System.currentTimeMillis() + 5000
		// An empty read decodes to no bytes. After five seconds this returns whatever has come,
		// which may be short, and the caller's assertion then fails.
		while (read.size() < count && System.currentTimeMillis() < end) {
			read.write(Base64.decode(readByJs(), Base64.NO_WRAP))
			Thread.sleep(10)
		}
		return read.toByteArray()
	}

	/**
	 * Byte i holds i*7 truncated to 8 bits, a pattern that repeats only every 256 bytes, so lost
	 * or reordered data shows up.
	 */
	private fun pcm(size: Int) = ByteArray(size) { (it * 7).toByte() }

	@Test
	fun readGivesTheMicrophonesPcmAndEmptiesTheBuffer() {
		// 1600 bytes of 16-bit mono at 16000 Hz are 800 samples, which is 50 ms.
		val fed = pcm(1600)
		Host.microphone(fed)

		assertTrue(isSupportedByJs())
		assertEquals(listOf("success", "complete"), start { it.sampleRate = 16000 }.names())
		assertTrue(isRecordingByJs())
		assertArrayEquals(fed, readBytes(fed.size))
		// Once everything has been read, the buffer is empty and readByJs gives "".
		assertEquals("", readByJs())

		stopByJs()
		assertFalse(isRecordingByJs())
	}

	@Test
	fun optionsAreCheckedWithInclusiveBounds() {
		// Stops after every start so the next start begins fresh. Returns the fail code, or null
		// when the first event is not a fail.
		fun errCode(configure: (VoiceStreamStartOptionsJSONObject) -> Unit): Any? {
			val recorder = start(configure)
			stopByJs()
			return if (recorder.names().first() == "fail") recorder.error().errCode else null
		}

		// Expected bounds: maxBufferBytes from 65536 to 16 MiB, and readChunkBytes from 320 to
		// 65536, both inclusive. sampleRate 12345 and audioSource "camera" are rejected.
		assertEquals(1003, errCode { it.sampleRate = 12345 })
		assertEquals(1003, errCode { it.audioSource = "camera" })
		assertEquals(null, errCode { it.audioSource = "mic" })
		assertEquals(1003, errCode { it.maxBufferBytes = 65535 })
		assertEquals(null, errCode { it.maxBufferBytes = 65536 })
		assertEquals(null, errCode { it.maxBufferBytes = 16 * 1024 * 1024 })
		assertEquals(1003, errCode { it.maxBufferBytes = 16 * 1024 * 1024 + 1 })
		assertEquals(1003, errCode { it.readChunkBytes = 319 })
		assertEquals(null, errCode { it.readChunkBytes = 320 })
		assertEquals(null, errCode { it.readChunkBytes = 65536 })
		assertEquals(1003, errCode { it.readChunkBytes = 65537 })
	}

	@Test
	fun startFailsWithoutThePermission() {
		// The denial overrides the grant made in @Before, so start fails with 1001.
		shadowOf(Host.app).denyPermissions("android.permission.RECORD_AUDIO")

		assertEquals(1001, start().error().errCode)
	}

	@Test
	fun theOldestHalfIsDroppedPastMaxBufferBytes() {
		// 21 × 3200 = 67200 bytes. Twenty chunks (64000) fit in 65536, and the 21st pushes the
		// buffer past it, so half of 67200, 33600 bytes, is expected to be dropped.
		val fed = pcm(21 * 3200)
		Host.microphone(fed)
		start { it.maxBufferBytes = 65536 }
		// Reads only once the 21st chunk has passed the limit, so no read drains the buffer first.
		val end = System.currentTimeMillis() + 5000
		// droppedByJs gives "0" until the drop happens, so this waits for up to five seconds.
		while (droppedByJs() == "0" && System.currentTimeMillis() < end) Thread.sleep(10)

		val kept = readBytes(33600)

		assertEquals("33600", droppedByJs())
		// What remains is the newest 33600 bytes, from offset 33600 to the end of what was fed.
		assertArrayEquals(fed.copyOfRange(33600, fed.size), kept)
	}
}
