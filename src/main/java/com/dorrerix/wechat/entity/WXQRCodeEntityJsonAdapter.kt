/*
 * Converts WXQRCodeEntity to and from a JSON object of three string fields: nonceStr, timestamp
 * and signature. All three are read and written through one shared Moshi string adapter.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Reads absent fields as their defaults, skips unknown names, and rejects explicit nulls. */
class WXQRCodeEntityJsonAdapter(moshi: Moshi) : JsonAdapter<WXQRCodeEntity>() {
    /**
     * selectName returns each name's index here (0, 1 or 2), or -1 for an unknown name; the when
     * branches below rely on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("nonceStr", "timestamp", "signature")
    /**
     * One adapter is shared because all three fields are strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "nonceStr")

    override fun fromJson(reader: JsonReader): WXQRCodeEntity {
        // Each field starts empty, so a reply that holds only signature yields an empty nonce and
        // timestamp.
        var nonceStr: String = ""
        var timestamp: String = ""
        var signature: String = ""
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws and names the field; a repeated key keeps the last
                // value.
                0 -> nonceStr = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nonceStr", "nonceStr", reader)
                1 -> timestamp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                2 -> signature = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("signature", "signature", reader)
                -1 -> {
                    // An unknown name is skipped together with its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return WXQRCodeEntity(nonceStr, timestamp, signature)
    }

    override fun toJson(writer: JsonWriter, value: WXQRCodeEntity?) {
        // A null entity can't be written directly; callers wrap the adapter in nullSafe for
        // nullable values.
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // All three names are always written, including those whose values are empty.
        writer.name("nonceStr")
        stringAdapter.toJson(writer, value.nonceStr)
        writer.name("timestamp")
        stringAdapter.toJson(writer, value.timestamp)
        writer.name("signature")
        stringAdapter.toJson(writer, value.signature)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(WXQRCodeEntity)"
}
