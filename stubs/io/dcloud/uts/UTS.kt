// Stand-in for the uni-app UTS runtime (io.dcloud.uts), which no registry serves: a small working
// replacement holding only the members that the modules call, with JavaScript's semantics.
package io.dcloud.uts

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.net.URLDecoder
import kotlin.text.split as splitToList

open class UTSObject

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD)
annotation class JsonNotNull

open class UTSJSONObject : UTSObject() {
	private val fields = LinkedHashMap<String, Any?>()

	operator fun get(key: String): Any? = fields[key]

	operator fun set(key: String, value: Any?) {
		fields[key] = value
	}

	fun getString(key: String): String? = fields[key] as? String

	fun getNumber(key: String): Number? = fields[key] as? Number

	companion object {
		fun keys(obj: UTSJSONObject): UTSArray<String> = UTSArray<String>().also { it.addAll(obj.fields.keys) }
	}
}

class UTSArray<E> : ArrayList<E>() {
	val length: Number
		get() = size

	operator fun get(index: Number): E = get(index.toInt())
}

/** A JavaScript Map built from [key, value] pairs. */
class Map<K, V>(entries: UTSArray<out UTSArray<*>>) : LinkedHashMap<K, V>() {
	init {
		@Suppress("UNCHECKED_CAST")
		for (entry in entries) put(entry[0] as K, entry[1] as V)
	}
}

/** A JavaScript function handed in by the runtime; it takes any number of arguments. */
class UTSCallback(private val body: (List<Any?>) -> Any?) {
	fun invoke(vararg args: Any?): Any? = body(args.toList())
}

open class UTSError(override val message: String = "") : Exception(message)

object JSON {
	/** Objects become UTSJSONObject and arrays UTSArray. */
	fun parse(text: String): Any? = convert(JSONTokener(text).nextValue())

	private fun convert(value: Any?): Any? = when (value) {
		is JSONObject -> UTSJSONObject().also { obj -> value.keys().forEach { obj[it] = convert(value.get(it)) } }
		is JSONArray -> UTSArray<Any?>().also { array -> for (i in 0 until value.length()) array.add(convert(value.get(i))) }
		JSONObject.NULL -> null
		else -> value
	}
}

fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray<T>().also { it.addAll(items) }

fun _uO(): UTSJSONObject = UTSJSONObject()

object console {
	fun log(vararg args: Any?) = println(args.joinToString(" "))

	fun warn(vararg args: Any?) = System.err.println(args.joinToString(" "))
}

object Date {
	fun now(): Number = System.currentTimeMillis()
}

/** Percent-decoding as UTF-8; unlike form decoding, '+' stays '+'. */
fun decodeURIComponent(text: String): String? = URLDecoder.decode(text.replace("+", "%2B"), "UTF-8")

/** JavaScript's slice: indexes are clamped to the string, and an empty range gives "". */
fun String.slice(start: Number, end: Number = length): String {
	val from = start.toInt().coerceIn(0, length)
	val to = end.toInt().coerceIn(0, length)
	return if (from < to) substring(from, to) else ""
}

fun String.split(separator: String): UTSArray<String> = UTSArray<String>().also { it.addAll(splitToList(separator)) }

fun String.substring(start: Number): String = drop(start.toInt().coerceAtLeast(0))

/** JavaScript's toString: whole numbers print without a fraction. */
fun Any?.toString(radix: Number): String {
	if (this is Number && toDouble() == Math.rint(toDouble()) && !toDouble().isInfinite()) {
		return java.lang.Long.toString(toLong(), radix.toInt())
	}
	return toString()
}

fun toString_number_nullable(value: Any?, radix: Number): String? = value?.toString(radix)

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

operator fun Number.inc(): Number = if (this is Int) this + 1 else toDouble() + 1

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()
