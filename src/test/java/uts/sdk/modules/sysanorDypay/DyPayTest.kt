/*
 * Before each test, Host is started and DyPay is initialised with appId "tt1". pay sets
 * DyPay.nextResultCode before payByJs and settles, so the recorded callbacks reflect that code.
 * The file also checks buildPayInfo's merging and whether pay is available once the scheme is
 * registered.
 */
package uts.sdk.modules.sysanorDypay

import com.ss.android.dypay.api.DyPay
import example.Host
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.Recorder

@RunWith(RobolectricTestRunner::class)
class DyPayTest {

	@Before
	fun start() {
		Host.start()
		initByJs(DyPayInitOptionsJSONObject().also { it.appId = "tt1" })
	}

	private fun pay(resultCode: String?): Recorder {
		DyPay.nextResultCode = resultCode
		val recorder = Recorder()
		payByJs(recorder.wire(DyPayOptionsJSONObject().also { it.prepayId = "p1" }))
		Host.settle()
		return recorder
	}

	@Test
	fun payIsUnpaidUnlessTheBillingAnswerSaysPaid() {
		// Expected mapping: no code gives 1004 as a cancel, and "0" succeeds with resultCode 0.
		val unpaid = pay(null).error()
		assertEquals(listOf(1004, "dypay:fail user cancel"), listOf(unpaid.errCode, unpaid.errMsg))

		val paid = pay("0")
		assertEquals(listOf("success", "complete"), paid.names())
		assertEquals(0, paid.success<DyPaySuccess>().resultCode)
	}

	@Test
	fun otherResultCodesMapTo1005And1006() {
		// "100" is expected as 1005, and any other code such as "7" as 1006 with the code in the
		// message.
		val tooOld = pay("100").error()
		assertEquals(listOf(1005, "douyin app version too low"), listOf(tooOld.errCode, tooOld.errMsg))

		val other = pay("7").error()
		assertEquals(listOf(1006, "dypay sdk result code: 7"), listOf(other.errCode, other.errMsg))
	}

	@Test
	fun buildPayInfoPrefersTheCallersAppIdAndLetsExtraOverride() {
		val extra = UTSJSONObject()
		extra["prepayid"] = "p2"
		extra["amount"] = 100
		extra["note"] = null

		// Expected merge: extra's prepayid "p2" overrides "p1", and " tt2 " is trimmed. merchantId
		// becomes partnerid, 100 becomes "100", and the null note is dropped.
		val payInfo = buildPayInfo(DyPayOptions(prepayId = "p1", appId = " tt2 ", merchantId = "m1", extra = extra), "p1")

		assertEquals(mapOf("prepayid" to "p2", "appid" to "tt2", "partnerid" to "m1", "amount" to "100"), payInfo)
		// Without appId in the options, the "tt1" from init is used.
		assertEquals("tt1", buildPayInfo(DyPayOptions(prepayId = "p1"), "p1")["appid"])
	}

	@Test
	fun dyPayIsAvailableWhenDouyinTakesItsScheme() {
		assertFalse(isDyPayAvailableByJs())

		Host.installApp("com.ss.android.ugc.aweme", 240000, listOf("dypay://aweme"))

		assertTrue(isDyPayAvailableByJs())
	}
}
