/*
 * Converts WXPayEntity to and from a JSON object of eight string fields. Every field is read and
 * written through one shared Moshi string adapter.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Reads absent fields as their defaults, skips unknown names, and rejects explicit nulls. */
class WXPayEntityJsonAdapter(moshi: Moshi) : JsonAdapter<WXPayEntity>() {
    /**
     * A name's position in this list is the index selectName returns, and the when branches below
     * follow the same order, so adding a field means updating both in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("appId", "partnerId", "prepayId", "nonceStr", "timeStamp", "packageValue", "sign", "codeUrl")
    /**
     * All eight fields are strings, so this single adapter serves every one of them.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "appId")

    override fun fromJson(reader: JsonReader): WXPayEntity {
        // Each field starts at its class default, so a payload holding only codeUrl yields empty
        // pay-request fields, and one without codeUrl yields an empty code URL.
        var appId: String = ""
        var partnerId: String = ""
        var prepayId: String = ""
        var nonceStr: String = ""
        var timeStamp: String = ""
        var packageValue: String = ""
        var sign: String = ""
        var codeUrl: String = ""
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null in any field throws and names that field; a repeated name keeps
                // its last value.
                0 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "appId", reader)
                1 -> partnerId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("partnerId", "partnerId", reader)
                2 -> prepayId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("prepayId", "prepayId", reader)
                3 -> nonceStr = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nonceStr", "nonceStr", reader)
                4 -> timeStamp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeStamp", "timeStamp", reader)
                5 -> packageValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageValue", "packageValue", reader)
                6 -> sign = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sign", "sign", reader)
                7 -> codeUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("codeUrl", "codeUrl", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are passed in the constructor's declaration order.
        return WXPayEntity(appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign, codeUrl)
    }

    override fun toJson(writer: JsonWriter, value: WXPayEntity?) {
        // A null entity can't be written directly; callers wrap the adapter in nullSafe for
        // nullable values.
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // All eight names are always written, including those whose values are empty.
        writer.name("appId")
        stringAdapter.toJson(writer, value.appId)
        writer.name("partnerId")
        stringAdapter.toJson(writer, value.partnerId)
        writer.name("prepayId")
        stringAdapter.toJson(writer, value.prepayId)
        writer.name("nonceStr")
        stringAdapter.toJson(writer, value.nonceStr)
        writer.name("timeStamp")
        stringAdapter.toJson(writer, value.timeStamp)
        writer.name("packageValue")
        stringAdapter.toJson(writer, value.packageValue)
        writer.name("sign")
        stringAdapter.toJson(writer, value.sign)
        writer.name("codeUrl")
        stringAdapter.toJson(writer, value.codeUrl)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(WXPayEntity)"
}
