/*
 * Static wrappers expose ClassValue lookup, StringJoiner construction and an unchecked BiFunction
 * cast as plain static calls.
 */
package kotlinx.coroutines.time

import java.util.StringJoiner
import java.util.function.BiFunction

object TimeKtExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun get(cache: ClassValue<*>?, c: Class<*>): Any? {
        // A null cache throws NullPointerException here.
        return cache!!.get(c)
    }

    @JvmStatic
    fun newStringJoiner(delimiter: CharSequence?, prefix: CharSequence?, suffix: CharSequence?): StringJoiner {
        return StringJoiner(delimiter, prefix, suffix)
    }

    @JvmStatic
    fun asBiFunction(obj: Any?): BiFunction<*, *, *>? {
        // Null passes through; any other non-BiFunction throws ClassCastException.
        return obj as BiFunction<*, *, *>?
    }
}
