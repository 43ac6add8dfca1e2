/*
 * Converts ShareParse to and from a JSON object with Moshi. fromJson reads the six members in any
 * order and clears one bit of a mask for each member it finds. If all six were found it calls the
 * primary constructor; otherwise it calls a reflective constructor that takes the mask, so each
 * absent member gets its declared default. toJson writes all six members in a fixed order. The
 * reflective constructor is looked up once and cached in a volatile field that later calls share.
 */
package com.dorrerix.webview.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
internal class ShareParseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShareParse>() {
    /**
     * selectName returns the index of a name in this list, so the order here must match the when
     * branches in fromJson (title is 0, content is 5).
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "url", "imageUrl",
            "shareType", "contentType", "content")

    /**
     * One String adapter serves all four text members: title, url, imageUrl and content.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "title")

    /**
     * Shared by shareType and contentType.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "shareType")

    /**
     * Volatile so that a constructor cached by one thread is visible to others; if two threads
     * race, both look up the same constructor and either result can be stored.
     */
    @Volatile
    private var constructorRef: Constructor<ShareParse>? = null

    override fun fromJson(reader: JsonReader): ShareParse {
        var title: String? = null
        var url: String? = null
        var imageUrl: String? = null
        // The two Int locals start at 0 rather than null because newInstance cannot unbox a null
        // into an int parameter; when the member is absent its mask bit stays set and the default
        // is used instead.
        var shareType: Int? = 0
        var contentType: Int? = 0
        var content: String? = null
        // Starts as all ones; a bit that is still set after reading tells the constructor to use
        // that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A key not in options is skipped together with its value, so extra JSON
                    // members do not cause a failure.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws here instead of falling back to the default;
                    // only a missing key uses the default.
                    title = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("title", "title", reader)
                    // Clears bit 0 (1.inv() is 0xfffffffe). The later branches clear bits 1 to 5
                    // with 2, 4, 8, 16 and 32. A repeated key overwrites the value, and clearing
                    // the same bit again has no effect.
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    url = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("url", "url", reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    imageUrl = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("imageUrl", "imageUrl", reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    shareType = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("shareType", "shareType", reader)
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    contentType = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("contentType", "contentType", reader)
                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    content = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("content", "content", reader)
                    mask0 = mask0 and (32.inv())
                }
                else -> Unit
            }
        }
        reader.endObject()
        // Clearing all six bits removes 1+2+4+8+16+32 = 63, so -1 becomes 0xffffffc0. If a member
        // such as url is missing, bit 2 stays set, the mask is 0xffffffc2, and the defaults path
        // is taken.
        if (mask0 == 0xffffffc0.toInt()) {
            // All parameters present, we can call the constructor directly
            return ShareParse(
                    title = title as String,
                    url = url as String,
                    imageUrl = imageUrl as String,
                    shareType = shareType as Int,
                    contentType = contentType as Int,
                    content = content as String)
        }

        // Some arguments are absent, so we instantiate with the synthetic constructor
        // to make sure default values are respected
        @Suppress("UNCHECKED_CAST")
        var localConstructorRef = constructorRef
        if (localConstructorRef == null) {
            // Signature of the defaults constructor: the six fields, then an Int mask, then a
            // marker type that sets this overload apart from the primary constructor.
            localConstructorRef = ShareParse::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, Int::class.java,
                    Int::class.java, String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructorRef
        }
        // mask0 tells the constructor which parameters to replace with defaults; null fills the
        // marker slot.
        return localConstructorRef.newInstance(title, url, imageUrl, shareType,
                contentType, content, mask0, null)
    }

    /**
     * Writes a value that must not be null; a null value throws, so writing nullable values needs
     * the nullSafe() wrapper.
     */
    override fun toJson(writer: JsonWriter, value: ShareParse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every member is written, including ones that still hold their default values.
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("imageUrl")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.name("shareType")
        intAdapter.toJson(writer, value.shareType)
        writer.name("contentType")
        intAdapter.toJson(writer, value.contentType)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.endObject()
    }

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("ShareParse").append(')')
    }
}
