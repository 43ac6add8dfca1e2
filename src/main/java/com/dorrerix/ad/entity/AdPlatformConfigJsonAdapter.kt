/*
 * Reads and writes AdPlatformConfig as a JSON object with the keys "name" and "style". fromJson
 * clears one bit in a mask for each key that arrives. When both keys arrived, it builds the object
 * through the primary constructor. Otherwise it uses the reflective default-argument constructor,
 * so missing fields keep their Kotlin defaults. toJson always writes both keys.
 */
package com.dorrerix.ad.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Objects
import kotlin.jvm.internal.DefaultConstructorMarker

class AdPlatformConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdPlatformConfig>() {

    /**
     * Index order matters: selectName returns 0 for "name" and 1 for "style", matching the when
     * branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "style")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "style")

    /**
     * Caches the reflective constructor lookup after the first partial object; volatile makes the
     * cached value visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<AdPlatformConfig>? = null

    override fun toString(): String = "GeneratedJsonAdapter(" + "AdPlatformConfig" + ")"

    override fun fromJson(reader: JsonReader): AdPlatformConfig {
        var name: String? = null
        var style: Int? = 0
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        // An explicit JSON null is rejected here instead of falling back to the
                        // empty default.
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                    mask = mask and (1.inv())
                }

                1 -> {
                    style = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("style", "style", reader)
                    mask = mask and (2.inv())
                }

                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields never fail
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bit 0 and bit 1 cleared is -4, so this branch means both keys were present.
        if (mask == -4) {
            return AdPlatformConfig(
                name = name as String,
                style = style!!
            )
        }
        val constructorRef: Constructor<AdPlatformConfig> = this.constructorRef
            ?: AdPlatformConfig::class.java.getDeclaredConstructor(
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java
            ).also { this.constructorRef = it }
        // Set mask bits tell the synthetic constructor which parameters take defaults: with only
        // "name" present the mask is -2, bit 1 stays set and style becomes 0.
        return constructorRef.newInstance(name, style, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: AdPlatformConfig?) {
        Objects.requireNonNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_!!.name)
        writer.name("style")
        intAdapter.toJson(writer, value_.style)
        writer.endObject()
    }
}
