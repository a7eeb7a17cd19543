/*
 * Before each test, Host is started, the aweme package is installed, and the share module is
 * initialised with "ck1". shareLink and publish each wire a Recorder, call the module and settle.
 * Settling launches the entry activity that DouYinOpenApi started, which delivers the response.
 * DouYinOpenApiFactory.nextErrorCode sets the next response's error code once and is reset to 0
 * after it is used.
 */
package uts.sdk.modules.sysanorDouyinShare

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import example.Host
import io.dcloud.uts._uA
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.Recorder
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DouyinShareTest {

	@Before
	fun start() {
		Host.start()
		Host.installApp("com.ss.android.ugc.aweme")
		initByJs(DouyinShareInitOptionsJSONObject().also { it.clientKey = "ck1" })
	}

	private fun shareLink(): Recorder {
		val recorder = Recorder()
		// The state "st1" is expected back in the success result.
		shareLinkByJs(recorder.wire(DouyinShareLinkOptionsJSONObject().also {
			it.title = "T"
			it.url = "https://example.com/x"
			it.state = "st1"
		}))
		Host.settle()
		return recorder
	}

	private fun publish(vararg imagePaths: String, story: Boolean = false): Recorder {
		val recorder = Recorder()
		publishMediaByJs(recorder.wire(DouyinPublishOptionsJSONObject().also {
			it.mediaType = 1
			it.imagePaths = _uA(*imagePaths)
			// One hashtag is blank, while mediaType 1 sends the given image paths.
			it.hashtags = _uA("a", " ")
			it.publishStory = story
		}))
		Host.settle()
		return recorder
	}

	/**
	 * Writes the bytes to filesDir under the given name and returns the path for imagePaths.
	 */
	private fun image(name: String, bytes: ByteArray): String = File(Host.app.filesDir, name).also { it.writeBytes(bytes) }.path

	@Test
	fun shareLinkSucceedsThroughTheEntryActivity() {
		val recorder = shareLink()

		assertEquals(listOf("success", "complete"), recorder.names())
		assertEquals("st1", recorder.success<DouyinShareSuccess>().state)
	}

	@Test
	fun aCancelledShareIs1004AndAnotherError1006() {
		// Expected: -2 maps to 1004 and any other nonzero code, such as 20013, maps to 1006.
		DouYinOpenApiFactory.nextErrorCode = -2
		assertEquals(1004, shareLink().error().errCode)

		DouYinOpenApiFactory.nextErrorCode = 20013
		assertEquals(1006, shareLink().error().errCode)
	}

	@Test
	fun publishCopiesImagesIntoDyShareAndSucceeds() {
		val first = byteArrayOf(1, 2, 3)
		val second = byteArrayOf(4, 5)

		val recorder = publish(image("a.png", first), image("b.png", second))

		assertEquals(listOf("success", "complete"), recorder.names())
		// Copies land in the external files directory under dy-share. Sorting by the name after
		// the last "_" puts the copy of a.png before that of b.png.
		val copies = File(Host.app.getExternalFilesDir(null), "dy-share").listFiles()!!.sortedBy { it.name.substringAfterLast("_") }
		assertEquals(2, copies.size)
		assertArrayEquals(first, copies[0].readBytes())
		assertArrayEquals(second, copies[1].readBytes())
	}

	@Test
	fun publishFailsWithAMissingFile() {
		// The path points to a file that was never written, so the expected error is 1006 with
		// "media file not found" in its message.
		val error = publish(File(Host.app.filesDir, "none.png").path).error()

		assertEquals(1006, error.errCode)
		assertTrue(error.errMsg, error.errMsg.contains("media file not found"))
	}

	@Test
	fun publishRejectsAStoryOfTwoImagesAndBlankPaths() {
		// A story holding two images is expected to fail with 1006 and that fixed message.
		val story = publish(image("a.png", byteArrayOf(1)), image("b.png", byteArrayOf(2)), story = true).error()
		assertEquals(listOf(1006, "抖音日常仅支持单张图片"), listOf(story.errCode, story.errMsg))

		// A path of only whitespace counts as no path, giving "imagePaths is empty".
		val blank = publish(" ").error()
		assertEquals(listOf(1006, "imagePaths is empty"), listOf(blank.errCode, blank.errMsg))
	}
}
