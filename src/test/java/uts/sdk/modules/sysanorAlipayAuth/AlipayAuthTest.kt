/*
 * Drives loginByJs through a Recorder and then settles Host so the queued answer has reached
 * success, fail and complete. By default AuthTask's answer is status 9000 with a fresh auth code
 * and ids, and it echoes app_id, scope and target_id from authInfo. Setting AuthTask.nextAnswer
 * replaces exactly one answer, which reaches the failure statuses. parseResultString is also
 * tested on its own.
 */
package uts.sdk.modules.sysanorAlipayAuth

import com.alipay.sdk.app.AuthTask
import example.Host
import io.dcloud.uniapp.IUniError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.Recorder

@RunWith(RobolectricTestRunner::class)
class AlipayAuthTest {

	@Before
	fun start() {
		Host.start()
	}

	/**
	 * Recorder's events are read only after settle, since the callbacks may arrive through queued
	 * work.
	 */
	private fun login(authInfo: String): Recorder {
		val recorder = Recorder()
		loginByJs(recorder.wire(AlipayAuthOptionsJSONObject().also { it.authInfo = authInfo }))
		Host.settle()
		return recorder
	}

	/**
	 * authV2 clears nextAnswer when it uses it, so each call here must set it again.
	 */
	private fun loginAnswered(answer: Map<String, String>): Recorder {
		AuthTask.nextAnswer = answer
		return login("app_id=1")
	}

	@Test
	fun loginSucceedsWithTheCodeAndIdsOfAlipaysAnswer() {
		// app_id 2021001 comes back in rawData because the default answer copies it from authInfo.
		val recorder = login("app_id=2021001&scope=auth_user&target_id=t42")

		assertEquals(listOf("success", "complete"), recorder.names())
		val success = recorder.success<AlipayAuthSuccess>()
		assertEquals("alipayAuth:ok", success.errMsg)
		assertEquals("2021001", success.rawData["app_id"])
		assertTrue(success.authCode.isNotEmpty())
		assertEquals(success.rawData["auth_code"], success.authCode)
		assertEquals(success.rawData["user_id"], success.userId)
		assertEquals(success.rawData["alipay_open_id"], success.openId)
	}

	@Test
	fun resultStatusesMapToTheirErrors() {
		fun error(answer: Map<String, String>): IUniError = loginAnswered(answer).error()

		// Expected mapping: 6001 gives 1004 with the memo as message, and 4000 gives 1006 with the
		// memo.
		val cancel = error(mapOf("resultStatus" to "6001", "memo" to "user left"))
		assertEquals(listOf(1004, "user left"), listOf(cancel.errCode, cancel.errMsg))
		val failedWithMemo = error(mapOf("resultStatus" to "4000", "memo" to "system busy", "result" to "r"))
		assertEquals(listOf(1006, "system busy"), listOf(failedWithMemo.errCode, failedWithMemo.errMsg))
		// With no memo, status 4000 falls back to the raw result string as the message.
		val failedWithoutMemo = error(mapOf("resultStatus" to "4000", "result" to "raw=1"))
		assertEquals(listOf(1006, "raw=1"), listOf(failedWithoutMemo.errCode, failedWithoutMemo.errMsg))
		// Status 9000 whose result carries user_id but no auth_code gives 1005.
		val noCode = error(mapOf("resultStatus" to "9000", "result" to "user_id=\"2088\""))
		assertEquals(listOf(1005, "alipayAuth:fail auth code missing"), listOf(noCode.errCode, noCode.errMsg))
		// Whitespace-only authInfo fails with 1001 and names the module in errSubject. The earlier
		// answers have all been consumed, so nextAnswer is null here.
		val blank = login("   ").error()
		assertEquals(listOf(1001, "sysanor-alipay-auth"), listOf(blank.errCode, blank.errSubject))
	}

	@Test
	fun openIdFallsBackToOpenId() {
		// The result has no alipay_open_id, so openId is expected to come from open_id.
		val recorder = loginAnswered(mapOf("resultStatus" to "9000", "result" to "auth_code=\"c1\"&open_id=\"o1\""))

		assertEquals("o1", recorder.success<AlipayAuthSuccess>().openId)
	}

	@Test
	fun parseResultStringStripsQuotesDecodesAndSkipsItemsWithoutEquals() {
		// Expected parsing: quotes stripped, %20 decoded to a space, "x" and "=v" both left out,
		// and "sign=a=b+c" split at its first "=" with "+" kept. A lone quote gives "", and keys
		// keep their input order.
		val parsed = parseResultString("auth_code=\"a%20b\"&user_id=2088&x&=v&sign=a=b+c&q=\"")

		assertEquals("a b", parsed["auth_code"])
		assertEquals("2088", parsed["user_id"])
		assertEquals("a=b+c", parsed["sign"])
		assertEquals("", parsed["q"])
		assertEquals(listOf("auth_code", "user_id", "sign", "q"), io.dcloud.uts.UTSJSONObject.keys(parsed))
	}
}
