/*
 * Reads and writes AuthEntity as a JSON object with one "key" field, using Moshi's String adapter
 * for the value. When the field is present, fromJson calls the primary constructor directly. When
 * it is absent, fromJson reflects on the constructor that fills in defaults and caches it for
 * later calls. Unknown names are skipped, and a JSON null for key throws instead of falling back
 * to the default.
 */
package com.dorrerix.aliauth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonUtil
import java.lang.reflect.Constructor

class AuthEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AuthEntity>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  @Volatile
  private var constructorRef: Constructor<AuthEntity>? = null

  override fun fromJson(reader: JsonReader): AuthEntity {
    var key: String? = null
    // Bit 0 set means key still needs its default. Reading the field clears the mask to 0, which
    // selects the direct-constructor path below.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          key = stringAdapter.fromJson(reader) ?: throw
              JsonUtil.unexpectedNull("key", "key", reader)
          mask0 = 0
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0) {
      AuthEntity(key = key as String)
    } else {
      // The mask -1 passed as the Int argument makes the defaults constructor use the default for
      // key; the trailing null fills the marker parameter.
      val localConstructor = this.constructorRef ?: AuthEntity::class.java.getDeclaredConstructor(String::class.java, Int::class.java, JsonUtil.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          key,
          mask0,
          null)
    }
  }

  /**
   * A null value throws rather than writing JSON null; the key is written even when it is the
   * default.
   */
  override fun toJson(writer: JsonWriter, value: AuthEntity?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value.key)
    writer.endObject()
  }

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("AuthEntity").append(')') }
}
