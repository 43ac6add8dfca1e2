/*
 * Converts PayOrderEntity to and from a JSON object with one string field, orderNo, which it reads
 * and writes through Moshi's string adapter.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Reads absent fields as their defaults, skips unknown names, and rejects explicit nulls. */
class PayOrderEntityJsonAdapter(moshi: Moshi) : JsonAdapter<PayOrderEntity>() {
    /**
     * selectName returns 0 for orderNo and -1 for any other name, and the loop skips that name and
     * its value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("orderNo")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "orderNo")

    override fun fromJson(reader: JsonReader): PayOrderEntity {
        // Starts at the class default, so an object without orderNo yields an empty order number.
        var orderNo: String = ""
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws and names orderNo; if orderNo appears twice, the
                // second value is kept.
                0 -> orderNo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderNo", "orderNo", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PayOrderEntity(orderNo)
    }

    override fun toJson(writer: JsonWriter, value: PayOrderEntity?) {
        // A null entity can't be written directly; callers wrap the adapter in nullSafe for
        // nullable values.
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("orderNo")
        stringAdapter.toJson(writer, value.orderNo)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PayOrderEntity)"
}
