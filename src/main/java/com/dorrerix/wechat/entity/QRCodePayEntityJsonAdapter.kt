/*
 * Converts QRCodePayEntity to and from a JSON object with one boolean field, isPaid, which it
 * reads and writes through Moshi's Boolean adapter.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Reads absent fields as their defaults, skips unknown names, and rejects explicit nulls. */
class QRCodePayEntityJsonAdapter(moshi: Moshi) : JsonAdapter<QRCodePayEntity>() {
    /**
     * selectName returns 0 for isPaid and -1 for any other name, and other names are skipped with
     * their values.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("isPaid")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isPaid")

    override fun fromJson(reader: JsonReader): QRCodePayEntity {
        // Starts at false, so a payload without isPaid reads as an unpaid order.
        var isPaid: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws rather than reading as false; if isPaid repeats,
                // the last value wins.
                0 -> isPaid = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPaid", "isPaid", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return QRCodePayEntity(isPaid)
    }

    override fun toJson(writer: JsonWriter, value: QRCodePayEntity?) {
        // A null entity can't be written directly; callers wrap the adapter in nullSafe for
        // nullable values.
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("isPaid")
        booleanAdapter.toJson(writer, value.isPaid)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(QRCodePayEntity)"
}
