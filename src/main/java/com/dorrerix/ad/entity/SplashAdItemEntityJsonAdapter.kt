/*
 * Converts between JSON objects and SplashAdItemEntity values for Moshi. fromJson reads the eleven
 * known keys through four shared delegate adapters and clears one mask bit for each key it finds.
 * When all eleven are present it calls the plain constructor; otherwise it calls the reflective
 * defaults constructor, which fills each absent key from the data class defaults (false, 0 or an
 * empty string). toJson writes all eleven keys in declaration order. The reflective constructor is
 * looked up lazily and cached in a volatile field.
 */
package com.dorrerix.ad.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SplashAdItemEntityJsonAdapter(moshi: Moshi) : JsonAdapter<SplashAdItemEntity>() {
    /**
     * selectName returns a key's position in this list, and that position is also the mask bit
     * cleared for it, from ad at bit 0 to adPlatform at bit 10; changing the order means changing
     * both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ad", "id", "playTime",
        "startTime", "endTime", "style", "title", "type", "url", "image", "adPlatform")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "ad")

    /**
     * This Int adapter serves id, playTime, style and type; in the same way the Long adapter
     * serves startTime and endTime, and the String adapter serves title, url, image and
     * adPlatform.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "startTime")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "title")

    /**
     * The first decode that is missing any key stores the looked-up constructor here; volatile
     * makes it visible to other threads, and concurrent first calls may each look it up and store
     * an equivalent one.
     */
    @Volatile
    private var cachedConstructor: Constructor<SplashAdItemEntity>? = null

    override fun fromJson(reader: JsonReader): SplashAdItemEntity {
        // Primitive slots begin as false, 0 or 0L so the reflective call can unbox them into
        // boolean, int and long parameters. Their values are ignored wherever the mask bit stays
        // set, which is why the String slots can stay null.
        var ad: Boolean? = false
        var id: Int? = 0
        var playTime: Int? = 0
        var startTime: Long? = 0L
        var endTime: Long? = 0L
        var style: Int? = 0
        var title: String? = null
        var type: Int? = 0
        var url: String? = null
        var image: String? = null
        var adPlatform: String? = null
        // All bits start set; bit n still set after the loop marks parameter n as absent and tells
        // the defaults constructor to use its default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An explicit JSON null for any key throws instead of using the default. A repeated
            // key keeps its last value, and clearing the same bit twice changes nothing.
            when (reader.selectName(options)) {
                0 -> {
                    ad = booleanAdapter.fromJson(reader)
                    if (ad == null) {
                        throw Util.unexpectedNull("ad", "ad", reader)
                    }
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    id = intAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    playTime = intAdapter.fromJson(reader)
                    if (playTime == null) {
                        throw Util.unexpectedNull("playTime", "playTime", reader)
                    }
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    startTime = longAdapter.fromJson(reader)
                    if (startTime == null) {
                        throw Util.unexpectedNull("startTime", "startTime", reader)
                    }
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    endTime = longAdapter.fromJson(reader)
                    if (endTime == null) {
                        throw Util.unexpectedNull("endTime", "endTime", reader)
                    }
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    style = intAdapter.fromJson(reader)
                    if (style == null) {
                        throw Util.unexpectedNull("style", "style", reader)
                    }
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    type = intAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    url = stringAdapter.fromJson(reader)
                    if (url == null) {
                        throw Util.unexpectedNull("url", "url", reader)
                    }
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    image = stringAdapter.fromJson(reader)
                    if (image == null) {
                        throw Util.unexpectedNull("image", "image", reader)
                    }
                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> {
                    adPlatform = stringAdapter.fromJson(reader)
                    if (adPlatform == null) {
                        throw Util.unexpectedNull("adPlatform", "adPlatform", reader)
                    }
                    mask = mask and 0xfffffbff.toInt()
                }
                -1 -> {
                    // Keys not in options are skipped whole, name then value, leaving the reader
                    // on the next entry.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffff800 is -1 with the low eleven bits cleared. Example: {"id":7,"image":"a.png"}
        // clears 0x2 and 0x200, leaving 0xfffffdfd, so the defaults constructor runs and yields id
        // 7 and image a.png with ad false, playTime 0, startTime and endTime 0, and title, url and
        // adPlatform empty.
        return if (mask == 0xfffff800.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            SplashAdItemEntity(
                ad = ad!!,
                id = id!!,
                playTime = playTime!!,
                startTime = startTime!!,
                endTime = endTime!!,
                style = style!!,
                title = title as String,
                type = type!!,
                url = url as String,
                image = image as String,
                adPlatform = adPlatform as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.cachedConstructor
                ?: SplashAdItemEntity::class.java.getDeclaredConstructor(Boolean::class.java, Int::class.java,
                        Int::class.java, Long::class.java, Long::class.java, Int::class.java,
                        String::class.java, Int::class.java, String::class.java, String::class.java,
                        String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
            // Argument order must match the getDeclaredConstructor list: the eleven values, then
            // the Int mask, then null in the marker slot.
            val instance = localConstructor.newInstance(
                ad,
                id,
                playTime,
                startTime,
                endTime,
                style,
                title,
                type,
                url,
                image,
                adPlatform,
                mask,
                /* DefaultConstructorMarker */ null)
            instance
        }
    }

    /**
     * A null value throws; callers writing nullable items need nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: SplashAdItemEntity?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All eleven keys are written even at their defaults, so an item written here and read
        // back takes the direct-constructor branch.
        writer.beginObject()
        writer.name("ad")
        booleanAdapter.toJson(writer, value.ad)
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("playTime")
        intAdapter.toJson(writer, value.playTime)
        writer.name("startTime")
        longAdapter.toJson(writer, value.startTime)
        writer.name("endTime")
        longAdapter.toJson(writer, value.endTime)
        writer.name("style")
        intAdapter.toJson(writer, value.style)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("type")
        intAdapter.toJson(writer, value.type)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("image")
        stringAdapter.toJson(writer, value.image)
        writer.name("adPlatform")
        stringAdapter.toJson(writer, value.adPlatform)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "SplashAdItemEntity" + ')'
}
