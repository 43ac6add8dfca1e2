/*
 * Reads and writes CaptchaInitEntity as a JSON object with keys ticket, type, captchaId and
 * rawContent. fromJson accepts the keys in any order, skips unknown keys, throws on explicit
 * nulls, and records in a bitmask which keys appeared. When all four keys appear it calls the
 * constructor directly. Otherwise it calls Kotlin's defaults constructor through reflection, so
 * that missing fields take their declared defaults. toJson always writes all four keys.
 */
package com.dorrerix.sdk.common.captha.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CaptchaInitEntityJsonAdapter(moshi: Moshi) : JsonAdapter<CaptchaInitEntity>() {

    /**
     * The constructor is looked up once and then cached. If two threads race, each simply repeats
     * the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CaptchaInitEntity>? = null

    /**
     * The order of these names gives the indexes 0 to 3 used in the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ticket", "type", "captchaId", "rawContent")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "ticket")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "type")

    override fun fromJson(reader: JsonReader): CaptchaInitEntity {
        var ticket: String? = null
        // This 0 is only a placeholder: when the type key is missing, its mask bit stays set and
        // the constructor uses the declared default instead.
        var type = 0
        var captchaId: String? = null
        var rawContent: String? = null
        // a bit stays set for every field missing from the JSON, so its default is used
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a name it does not know.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws a JsonDataException instead of falling back to
                    // the default.
                    ticket = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "ticket",
                        "ticket",
                        reader
                    )
                    // Clears bit 0. For example, a mask of -1 becomes -2.
                    mask = mask and 1.inv()
                }
                1 -> {
                    type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type",
                        "type",
                        reader
                    )
                    mask = mask and 2.inv()
                }
                2 -> {
                    captchaId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "captchaId",
                        "captchaId",
                        reader
                    )
                    mask = mask and 4.inv()
                }
                3 -> {
                    rawContent = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "rawContent",
                        "rawContent",
                        reader
                    )
                    mask = mask and 8.inv()
                }
                -1 -> {
                    // An unknown key is skipped together with its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -16 is -1 with bits 0 to 3 cleared, which means all four keys were present. For JSON
        // with only ticket and type, the mask is -1 & ~1 & ~2 = -4, so parsing takes the
        // reflective path and captchaId and rawContent get their defaults.
        if (mask == -16) {
            // The casts hold because each bit is cleared only after a non-null value has been
            // assigned.
            return CaptchaInitEntity(ticket as String, type, captchaId as String, rawContent as String)
        }
        // The four field types plus an Int mask and the DefaultConstructorMarker form the
        // signature of the constructor Kotlin generates for default arguments.
        val localConstructor = constructorRef ?: CaptchaInitEntity::class.java.getDeclaredConstructor(
            String::class.java,
            Int::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // Any field whose bit is still set gets its declared default, whatever value (null or 0)
        // is passed for it here.
        return localConstructor.newInstance(ticket, type, captchaId, rawContent, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: CaptchaInitEntity?) {
        // Callers that need to write null must wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ticket")
        stringAdapter.toJson(writer, value.ticket)
        writer.name("type")
        intAdapter.toJson(writer, value.type)
        writer.name("captchaId")
        stringAdapter.toJson(writer, value.captchaId)
        writer.name("rawContent")
        stringAdapter.toJson(writer, value.rawContent)
        writer.endObject()
    }

    override fun toString(): String {
        val sb = StringBuilder(39)
        sb.append("GeneratedJsonAdapter(").append("CaptchaInitEntity").append(')')
        return sb.toString()
    }
}
