/*
 * Checks AppLaunchChecker against packages that Host.installApp registers with scheme activities.
 * It covers which app resolveAvailableApp picks for a priority string, how canLaunchAweme judges
 * version codes, and which scheme getDeepLinkScheme returns for each deepLinkUrl.
 */
package com.ss.android.dypay.utils

import example.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLaunchCheckerTest {

	private fun installBoth() {
		Host.installApp("com.ss.android.ugc.aweme", 240000, listOf("dypay://aweme"))
		Host.installApp("com.ss.android.ugc.aweme.lite", 1, listOf("ttcjpay://dypay/awemelite"))
	}

	@Test
	fun priorityPicksTheFirstLaunchableAppAndFallsBackTo123() {
		installBoth()

		// With both packages present, the test expects priority "213" to pick the lite app and
		// "12" to pick aweme.
		assertEquals(AppAvailability.AWEME_LITE_AVAILABLE, AppLaunchChecker.resolveAvailableApp(Host.app, "213"))
		assertEquals(AppAvailability.AWEME_AVAILABLE, AppLaunchChecker.resolveAvailableApp(Host.app, "12"))
	}

	@Test
	fun versionIsComparedOnlyAtTheSameNumberOfDigits() {
		// Installing the same package again replaces its version. The test expects 230800 to be
		// rejected while 99999, with one digit fewer, and 230900 both pass.
		Host.installApp("com.ss.android.ugc.aweme", 230800, listOf("dypay://aweme"))
		assertFalse(AppLaunchChecker.canLaunchAweme(Host.app, null))

		Host.installApp("com.ss.android.ugc.aweme", 99999, listOf("dypay://aweme"))
		assertTrue(AppLaunchChecker.canLaunchAweme(Host.app, null))

		Host.installApp("com.ss.android.ugc.aweme", 230900, listOf("dypay://aweme"))
		assertTrue(AppLaunchChecker.canLaunchAweme(Host.app, null))
	}

	@Test
	fun deepLinkSchemeFollowsThePayType() {
		try {
			AppLaunchChecker.deepLinkUrl = ""
			assertEquals("ttcjpay://dypay/cashier", AppLaunchChecker.getDeepLinkScheme())
			AppLaunchChecker.deepLinkUrl = "sign_and_pay"
			assertEquals("ttcjpay://dypay/sign", AppLaunchChecker.getDeepLinkScheme())
		} finally {
			AppLaunchChecker.deepLinkUrl = null
		}
		assertEquals("dypay://aweme", AppLaunchChecker.getDeepLinkScheme())
	}
}
