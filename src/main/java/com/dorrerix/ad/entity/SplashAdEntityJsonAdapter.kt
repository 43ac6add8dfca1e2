/*
 * Converts between JSON objects and SplashAdEntity values for Moshi. fromJson reads each known key
 * through a per-type delegate adapter and records in a bit mask which of the six constructor
 * parameters it found. If all six were found, it builds the entity with the ordinary constructor;
 * otherwise it uses the reflective defaults constructor, so missing keys take the class's declared
 * defaults. toJson always writes all six keys in a fixed order. The only mutable state is the
 * lazily cached reflective constructor.
 */
package com.dorrerix.ad.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SplashAdEntityJsonAdapter(moshi: Moshi) : JsonAdapter<SplashAdEntity>() {
    /**
     * The position of each name here is the index selectName returns, and that index is also the
     * mask bit cleared for the key (enableSdkAd is bit 0, adPlatformConfigs is bit 5), so
     * reordering names means renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("enableSdkAd", "passAdTitle",
        "passAdUrl", "splashes", "adInterval", "adPlatformConfigs")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "enableSdkAd")

    /**
     * Shared by passAdTitle and passAdUrl; the name passed is only the first field that uses it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "passAdTitle")

    private val splashesAdapter: JsonAdapter<List<SplashAdItemEntity>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, SplashAdItemEntity::class.java),
                emptySet(), "splashes")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "adInterval")

    private val adPlatformConfigsAdapter: JsonAdapter<List<AdPlatformConfig>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, AdPlatformConfig::class.java),
                emptySet(), "adPlatformConfigs")

    /**
     * Set on the first decode that lacks a key, then reused; volatile so a constructor stored by
     * one thread is visible to others.
     */
    @Volatile
    private var cachedConstructor: Constructor<SplashAdEntity>? = null

    override fun fromJson(reader: JsonReader): SplashAdEntity {
        // Primitive slots start at false and 0 rather than null because the reflective call
        // unboxes them into boolean and int parameters; where a mask bit stays set, the
        // constructor ignores the value.
        var enableSdkAd: Boolean? = false
        var passAdTitle: String? = null
        var passAdUrl: String? = null
        var splashes: List<SplashAdItemEntity>? = null
        var adInterval: Int? = 0
        var adPlatformConfigs: List<AdPlatformConfig>? = null
        // All bits start set; bit n still set at the end means parameter n was absent.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that is present with a null value throws rather than falling back to a
            // default; a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    enableSdkAd = booleanAdapter.fromJson(reader)
                    if (enableSdkAd == null) {
                        throw Util.unexpectedNull("enableSdkAd", "enableSdkAd", reader)
                    }
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    passAdTitle = stringAdapter.fromJson(reader)
                    if (passAdTitle == null) {
                        throw Util.unexpectedNull("passAdTitle", "passAdTitle", reader)
                    }
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    passAdUrl = stringAdapter.fromJson(reader)
                    if (passAdUrl == null) {
                        throw Util.unexpectedNull("passAdUrl", "passAdUrl", reader)
                    }
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    splashes = splashesAdapter.fromJson(reader)
                    if (splashes == null) {
                        throw Util.unexpectedNull("splashes", "splashes", reader)
                    }
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    adInterval = intAdapter.fromJson(reader)
                    if (adInterval == null) {
                        throw Util.unexpectedNull("adInterval", "adInterval", reader)
                    }
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    adPlatformConfigs = adPlatformConfigsAdapter.fromJson(reader)
                    if (adPlatformConfigs == null) {
                        throw Util.unexpectedNull("adPlatformConfigs", "adPlatformConfigs", reader)
                    }
                    mask = mask and 0xffffffdf.toInt()
                }
                -1 -> {
                    // Keys not in options are consumed, name and value, so the reader moves on to
                    // the next entry.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 is -1 with the low six bits cleared, meaning every key was read. Example:
        // JSON with only enableSdkAd and splashes clears bits 0 and 3, giving 0xfffffff6, so the
        // else branch runs and uses defaults for the other four.
        return if (mask == 0xffffffc0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            SplashAdEntity(
                enableSdkAd = enableSdkAd!!,
                passAdTitle = passAdTitle as String,
                passAdUrl = passAdUrl as String,
                splashes = splashes as List<SplashAdItemEntity>,
                adInterval = adInterval!!,
                adPlatformConfigs = adPlatformConfigs as List<AdPlatformConfig>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.cachedConstructor
                ?: SplashAdEntity::class.java.getDeclaredConstructor(Boolean::class.java,
                        String::class.java, String::class.java, List::class.java,
                        Int::class.java, List::class.java, Int::class.java,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
            // The six values come first, then the mask, then null for the marker slot, matching
            // the getDeclaredConstructor type list in order.
            val instance = localConstructor.newInstance(
                enableSdkAd,
                passAdTitle,
                passAdUrl,
                splashes,
                adInterval,
                adPlatformConfigs,
                mask,
                /* DefaultConstructorMarker */ null)
            instance
        }
    }

    /**
     * A null value throws; nullable positions need the nullSafe wrapper.
     */
    override fun toJson(writer: JsonWriter, value: SplashAdEntity?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, even at default values, so the output read back takes the
        // direct-constructor branch.
        writer.beginObject()
        writer.name("enableSdkAd")
        booleanAdapter.toJson(writer, value.enableSdkAd)
        writer.name("passAdTitle")
        stringAdapter.toJson(writer, value.passAdTitle)
        writer.name("passAdUrl")
        stringAdapter.toJson(writer, value.passAdUrl)
        writer.name("splashes")
        splashesAdapter.toJson(writer, value.splashes)
        writer.name("adInterval")
        intAdapter.toJson(writer, value.adInterval)
        writer.name("adPlatformConfigs")
        adPlatformConfigsAdapter.toJson(writer, value.adPlatformConfigs)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "SplashAdEntity" + ')'
}
