/*
 * A Moshi adapter factory that claims only enum types carrying no qualifier annotations.
 */
package app.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.EnumJsonAdapter

/** Enums read from JSON: a name that the enum does not know becomes null instead of an error. */
object FallbackEnumJsonAdapter {
    @JvmField
    val FACTORY = JsonAdapter.Factory { type, annotations, _ ->
        val raw = Types.getRawType(type)
        // Returning null hands any other type, and any annotated enum, on to Moshi's remaining
        // factories.
        if (annotations.isEmpty() && raw.isEnum) {
            @Suppress("UNCHECKED_CAST")
            EnumJsonAdapter.create(raw as Class<out Enum<*>>).withUnknownFallback(null)
        } else null
    }
}
