// Stand-in for the Douyin pay SDK's remote settings: plain settings, both checks on.
package com.ss.android.dypay.base.config

object DyPayConfig {
	val checkAwemeMinVersion: Boolean = true

	fun isInstallingCheckEnabled(): Boolean = true
}
