/*
 * Lists the four outcomes of choosing an app to launch.
 */
package com.ss.android.dypay.utils

enum class AppAvailability {
    AWEME_AVAILABLE,
    AWEME_LITE_AVAILABLE,
    AWEME_HOTSOON_AVAILABLE,
    UNAVAILABLE
}
