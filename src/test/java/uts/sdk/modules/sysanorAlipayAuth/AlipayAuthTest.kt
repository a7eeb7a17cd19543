package uts.sdk.modules.sysanorAlipayAuth

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlipayAuthTest {

	@Test
	fun parseResultStringStripsQuotesDecodesAndSkipsItemsWithoutEquals() {
		val parsed = parseResultString("auth_code=\"a%20b\"&user_id=2088&x")
		assertEquals("a b", parsed["auth_code"])
		assertEquals("2088", parsed["user_id"])
		assertEquals(null, parsed["x"])
	}
}
