// Stand-in for the host's part of the uni-app runtime: it holds the app context and the current
// activity that the host hands it, runs "main" work on the main looper and "io" work on a
// background thread, and answers permission requests from the permissions actually granted.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class UTSTaskDispatcher(private val executor: Executor) {
	fun async(action: (Any?) -> Unit, param: Any? = null) = executor.execute { action(param) }
}

object UTSAndroid {
	@JvmField var appContext: Context? = null
	@JvmField var uniActivity: Activity? = null

	private val main = UTSTaskDispatcher { Handler(Looper.getMainLooper()).post(it) }
	private val io = UTSTaskDispatcher(Executors.newSingleThreadExecutor { Thread(it, "io").apply { isDaemon = true } })

	fun getAppContext(): Context? = appContext

	fun getUniActivity(): Activity? = uniActivity

	fun getDispatcher(name: String): UTSTaskDispatcher = if (name == "io") io else main

	fun requestSystemPermission(
		context: Activity,
		requestPermission: UTSArray<String>,
		success: (Boolean, UTSArray<String>) -> Unit,
		fail: (Boolean, UTSArray<String>) -> Unit
	) {
		val granted = UTSArray<String>()
		requestPermission.filterTo(granted) { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
		if (granted.size == requestPermission.size) success(true, granted) else fail(false, granted)
	}

	/** Relative paths are taken from the app's files folder. */
	fun convert2AbsFullPath(path: String): String =
		if (File(path).isAbsolute) path else File(appContext!!.filesDir, path).path
}
