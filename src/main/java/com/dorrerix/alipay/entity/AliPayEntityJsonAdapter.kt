/*
 * Converts AliPayEntity to and from a JSON object with one string field, orderInfo, which it reads
 * and writes through Moshi's string adapter.
 */
package com.dorrerix.alipay.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Reads absent fields as their defaults, skips unknown names, and rejects explicit nulls. */
class AliPayEntityJsonAdapter(moshi: Moshi) : JsonAdapter<AliPayEntity>() {
    /**
     * selectName returns 0 for orderInfo and -1 for any other name; the loop skips a -1 name
     * together with its value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("orderInfo")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "orderInfo")

    override fun fromJson(reader: JsonReader): AliPayEntity {
        // Starts at the class default, so an object without orderInfo yields an empty order
        // string.
        var orderInfo: String = ""
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws instead of falling back to the default; if the key
                // is repeated, the last value wins.
                0 -> orderInfo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderInfo", "orderInfo", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AliPayEntity(orderInfo)
    }

    override fun toJson(writer: JsonWriter, value: AliPayEntity?) {
        // A null entity can't be written directly; callers wrap the adapter in nullSafe to allow
        // it.
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("orderInfo")
        stringAdapter.toJson(writer, value.orderInfo)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AliPayEntity)"
}
