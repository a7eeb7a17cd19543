/*
 * Before each test, Host is started and the auth module is initialised with client key "ck1".
 * loginByJs calls DouYinOpenApi.authorize, which starts the module's entry activity with the
 * answer in an intent. Host.settle launches that activity, and only then do success, fail and
 * complete fire. One test skips settle and builds the entry activity itself with an empty intent.
 */
package uts.sdk.modules.sysanorDouyinAuth

import android.content.Intent
import android.os.Looper
import example.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.Recorder

@RunWith(RobolectricTestRunner::class)
class DouyinAuthTest {

	@Before
	fun start() {
		Host.start()
		initByJs(DouyinAuthInitOptionsJSONObject().also { it.clientKey = "ck1" })
	}

	private fun login(): Recorder {
		val recorder = Recorder()
		// The scope and state set here are expected to come back unchanged in the success result.
		loginByJs(recorder.wire(DouyinAuthLoginOptionsJSONObject().also { it.scope = "user_info"; it.state = "s1" }))
		return recorder
	}

	@Test
	fun loginSucceedsWhenDouyinAnswersTheEntryActivity() {
		Host.installApp("com.ss.android.ugc.aweme")

		val recorder = login()
		Host.settle()

		assertEquals(listOf("success", "complete"), recorder.names())
		val success = recorder.success<DouyinAuthSuccess>()
		assertEquals(listOf("douyinAuth:ok", "s1", "user_info"), listOf(success.errMsg, success.state, success.grantedPermissions))
		assertTrue(success.authCode.isNotEmpty())
	}

	@Test
	fun loginFailsBeforeInitAndWithoutDouyin() {
		// No aweme package is installed, so the login fails with 1005 once settled.
		val withoutDouyin = login()
		Host.settle()
		assertEquals(1005, withoutDouyin.error().errCode)

		// moduleClientKey is module-level state. Emptying it makes the next login fail with 1001
		// without any settle.
		moduleClientKey = ""
		val beforeInit = login()
		assertEquals(1001, beforeInit.error().errCode)
	}

	@Test
	fun anIntentWithoutAnAnswerFailsThePendingLogin() {
		Host.installApp("com.ss.android.ugc.aweme")
		val recorder = login()
		// Idling queues the authorize answer's intent, and popping it keeps it from ever being
		// delivered.
		shadowOf(Looper.getMainLooper()).idle()
		shadowOf(Host.app).nextStartedActivity

		// An Intent with no type extra makes handleIntent call onErrorIntent, which fails the
		// pending login with 1004.
		Robolectric.buildActivity(DouyinAuthEntryActivity::class.java, Intent()).setup()

		val error = recorder.error()
		assertEquals(listOf(1004, "onErrorIntent"), listOf(error.errCode, error.errMsg))
	}

	@Test
	fun douyinCountsAsInstalledWithTheLiteAppOnly() {
		// With neither package installed, both modules report false. The lite package alone is
		// enough for both to report true.
		assertFalse(isDouyinInstalledByJs())
		assertFalse(uts.sdk.modules.sysanorDouyinShare.isDouyinInstalledByJs())

		Host.installApp("com.ss.android.ugc.aweme.lite")

		assertTrue(isDouyinInstalledByJs())
		assertTrue(uts.sdk.modules.sysanorDouyinShare.isDouyinInstalledByJs())
	}
}
