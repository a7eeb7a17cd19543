// Stand-in for the Douyin pay SDK's analytics: it prints each event.
package com.ss.android.dypay.base.event

object EventTracker {
	fun report(category: String, event: String) = println("[EventTracker stand-in] $category $event")
}
