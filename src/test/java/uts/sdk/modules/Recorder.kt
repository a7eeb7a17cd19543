package uts.sdk.modules

import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSCallback

/** Plays the runtime's callbacks: records what success, fail and complete receive, in order. */
class Recorder {
	val events = mutableListOf<Pair<String, Any?>>()

	/** Sets success, fail and complete of a module's JSON options to recording callbacks. */
	fun <T : Any> wire(options: T): T {
		for (name in listOf("success", "fail", "complete")) {
			options.javaClass.getMethod("set" + name.replaceFirstChar(Char::uppercase), UTSCallback::class.java)
				.invoke(options, UTSCallback { events += name to it.firstOrNull() })
		}
		return options
	}

	fun names(): List<String> = events.map { it.first }

	fun <T> success(): T {
		@Suppress("UNCHECKED_CAST")
		return events.single { it.first == "success" }.second as T
	}

	/** The error that fail received, after checking that complete received the same one. */
	fun error(): IUniError {
		val error = events.single { it.first == "fail" }.second as IUniError
		org.junit.Assert.assertSame(error, events.single { it.first == "complete" }.second)
		return error
	}
}
