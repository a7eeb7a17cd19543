// The start: plays the uni-app runtime's part under Robolectric and runs the script file named by
// the system property "script" (see README), printing one line per event.
package example

import io.dcloud.uniapp.IUniError
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Under RobolectricTestRunner the script gets Android classes and a main looper. Each call's
 * callbacks print one line per event, as "MODULE.FUNCTION success ARGS", and a call with a return
 * value adds a "returned" line.
 */
@RunWith(RobolectricTestRunner::class)
class ScriptRun {

	@Test
	fun run() {
		// If the property is not set, File's constructor throws, so the run needs -Dscript
		// pointing to a JSON file.
		val file = File(System.getProperty("script"))
		val script = JSONObject(file.readText())
		// Sets UTSAndroid's context and activity before any device setup or module call reads
		// them.
		Host.start()
		// A missing "device" section becomes an empty object, so the app, grant and microphone
		// steps below do nothing.
		val device = script.optJSONObject("device") ?: JSONObject()
		val apps = device.optJSONArray("apps") ?: JSONArray()
		for (i in 0 until apps.length()) {
			val app = apps.getJSONObject(i)
			val schemes = app.optJSONArray("schemes") ?: JSONArray()
			Host.installApp(app.getString("package"), app.optLong("versionCode", 1), List(schemes.length()) { schemes.getString(it) })
		}
		val grant = device.optJSONArray("grant") ?: JSONArray()
		Host.grant(*Array(grant.length()) { grant.getString(it) })
		// optString gives "" for a missing key, which takeIf drops. A name such as "mic.pcm" is
		// read from the script's own directory.
		device.optString("microphone").takeIf { it.isNotEmpty() }?.let { Host.microphone(file.resolveSibling(it).readBytes()) }
		val calls = script.getJSONArray("calls")
		for (i in 0 until calls.length()) {
			val step = calls.getJSONObject(i)
			// A step with "wait" advances time by that many milliseconds and ignores any "call".
			// Otherwise "call" is required and "options" defaults to {}.
			if (step.has("wait")) Host.pass(step.getLong("wait")) else call(step.getString("call"), step.optJSONObject("options") ?: JSONObject())
		}
	}

	/** Calls uts.sdk.modules.MODULE's FUNCTION as the runtime does, with its options object built from the JSON. */
	private fun call(name: String, options: JSONObject) {
		// "sysanorDypay.payByJs" splits at the first dot into class
		// uts.sdk.modules.sysanorDypay.IndexKt and method payByJs. first throws when no public
		// method has that name.
		val function = Class.forName("uts.sdk.modules.${name.substringBefore(".")}.IndexKt").methods
			.first { it.name == name.substringAfter(".") }
		// Every parameter type needs a public no-argument constructor, and each parameter gets the
		// same options. A function with no parameters gets no arguments.
		val arguments = function.parameterTypes.map { type ->
			val target = type.getConstructor().newInstance()
			for (key in options.keys()) set(target, key, options.get(key))
			// Callbacks are set after the options, so a "success", "fail" or "complete" key in the
			// JSON is always overwritten by the printing callback.
			for (callback in listOf("success", "fail", "complete")) {
				set(target, callback, UTSCallback { args -> println("$name $callback" + args.joinToString("") { " " + text(it) }) })
			}
			target
		}
		val result = function.invoke(null, *arguments.toTypedArray())
		// Void.TYPE is the primitive void, so functions returning nothing print no "returned"
		// line.
		if (function.returnType != Void.TYPE) println("$name returned ${text(result)}")
		// Settling after every call lets posted callbacks print before the next step starts.
		Host.settle()
	}

	private fun set(target: Any, key: String, value: Any?) {
		// The key "sampleRate" looks for setSampleRate with one parameter. A key with no such
		// setter is skipped silently.
		val setter = target.javaClass.methods.firstOrNull { it.name == "set" + key.replaceFirstChar(Char::uppercase) && it.parameterCount == 1 } ?: return
		setter.invoke(target, convert(setter.parameterTypes[0], value))
	}

	/** Arrays become UTSArray, objects the declared type or UTSJSONObject. */
	private fun convert(type: Class<*>, value: Any?): Any? = when {
		// Elements are converted with Any as the target type, so an object nested in an array
		// always becomes a UTSJSONObject.
		value is JSONArray -> UTSArray<Any?>().also { for (i in 0 until value.length()) it.add(convert(Any::class.java, value.get(i))) }
		// Applies when the declared type is UTSJSONObject or a supertype such as Any. The object
		// is reparsed from its JSON text.
		value is JSONObject && type.isAssignableFrom(UTSJSONObject::class.java) -> JSON.parse(value.toString())
		value is JSONObject -> {
			val constructor = type.constructors.filter { !it.isSynthetic }.maxBy { it.parameterCount }
			// The widest non-synthetic constructor gets "" for each String parameter and null for
			// every other one. The JSON keys are then applied through setters, recursively.
			val target = constructor.newInstance(*constructor.parameterTypes.map { if (it == String::class.java) "" else null }.toTypedArray())
			for (key in value.keys()) set(target, key, value.get(key))
			target
		}
		// A JSON null reaches the setter as a Kotlin null. Strings, numbers and booleans pass
		// through as org.json parsed them.
		value == JSONObject.NULL -> null
		else -> value
	}

	/**
	 * Strings print quoted. Anything else prints through json(). Every escaped slash "\/" becomes
	 * "/", so a URL prints as written.
	 */
	private fun text(value: Any?): String = (if (value is String) JSONObject.quote(value) else json(value).toString()).replace("\\/", "/")

	private fun json(value: Any?): Any? = when (value) {
		// Maps null to JSONObject.NULL so it prints as null. IUniError is matched before the
		// getter fallback, which keeps its output to errSubject, errCode and errMsg.
		null -> JSONObject.NULL
		is String, is Number, is Boolean -> value
		is UTSJSONObject -> JSONObject().also { for (key in UTSJSONObject.keys(value)) it.put(key, json(value[key])) }
		is List<*> -> JSONArray(value.map(::json))
		is IUniError -> JSONObject().put("errSubject", value.errSubject).put("errCode", value.errCode).put("errMsg", value.errMsg)
		else -> JSONObject().also {
			for (getter in value.javaClass.methods) {
				// Excluding getters declared on Object drops getClass. For example, getErrMsg
				// becomes the key "errMsg", with its value converted recursively.
				if (getter.name.startsWith("get") && getter.parameterCount == 0 && !getter.isSynthetic && getter.declaringClass != Any::class.java) {
					it.put(getter.name.substring(3).replaceFirstChar(Char::lowercase), json(getter.invoke(value)))
				}
			}
		}
	}
}
