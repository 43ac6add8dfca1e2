/*
 * Reads and writes CaptchaVerifyEntity as a JSON object with keys retry, success and ticket.
 * fromJson reads the keys in any order, skips unknown ones, and throws on an explicit null. It
 * clears one mask bit for each key it finds. With all three keys present it builds the entity
 * directly; otherwise it uses a cached reflective defaults constructor so that absent fields take
 * their defaults. toJson always writes all three keys.
 */
package com.dorrerix.sdk.common.captha.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CaptchaVerifyEntityJsonAdapter(moshi: Moshi) : JsonAdapter<CaptchaVerifyEntity>() {

    /**
     * The constructor is looked up once and then cached. If two threads race, each simply repeats
     * the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CaptchaVerifyEntity>? = null

    /**
     * The order of these names gives the indexes 0 to 2 used in the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("retry", "success", "ticket")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "retry")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "ticket")

    override fun fromJson(reader: JsonReader): CaptchaVerifyEntity {
        // These starting values are ignored when a key is missing, because the constructor then
        // applies the declared default.
        var retry = false
        var success = false
        var ticket: String? = null
        // a bit stays set for every field missing from the JSON, so its default is used
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a name it does not know.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws a JsonDataException instead of falling back to
                    // the default.
                    retry = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "retry",
                        "retry",
                        reader
                    )
                    mask = mask and 1.inv()
                }
                1 -> {
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "success",
                        "success",
                        reader
                    )
                    mask = mask and 2.inv()
                }
                2 -> {
                    ticket = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "ticket",
                        "ticket",
                        reader
                    )
                    mask = mask and 4.inv()
                }
                -1 -> {
                    // An unknown key is skipped together with its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with bits 0 to 2 cleared, which means all three keys were present. If only
        // success is present, the mask is -3, so retry becomes false and ticket becomes "" through
        // the reflective path.
        if (mask == -8) {
            // The cast holds because bit 2 is cleared only after ticket has been given a non-null
            // value.
            return CaptchaVerifyEntity(retry, success, ticket as String)
        }
        // The signature is the three field types plus an Int mask and the
        // DefaultConstructorMarker, which is the shape of Kotlin's defaults constructor.
        val localConstructor = constructorRef ?: CaptchaVerifyEntity::class.java.getDeclaredConstructor(
            Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // Any field whose bit is still set gets its declared default, whatever value is passed for
        // it here.
        return localConstructor.newInstance(retry, success, ticket, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: CaptchaVerifyEntity?) {
        // Callers that need to write null must wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("retry")
        booleanAdapter.toJson(writer, value.retry)
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("ticket")
        stringAdapter.toJson(writer, value.ticket)
        writer.endObject()
    }

    override fun toString(): String {
        val sb = StringBuilder(41)
        sb.append("GeneratedJsonAdapter(").append("CaptchaVerifyEntity").append(')')
        return sb.toString()
    }
}
