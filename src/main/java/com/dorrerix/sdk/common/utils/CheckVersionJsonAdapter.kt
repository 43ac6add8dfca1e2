/*
 * Moshi adapter that reads and writes CheckVersion as an object with a single "advanced" boolean
 * field.
 */
package com.dorrerix.sdk.common.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

class CheckVersionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CheckVersion>() {

  /**
   * selectName returns index 0 of these options for the "advanced" key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("advanced")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "advanced")

  override fun fromJson(reader: JsonReader): CheckVersion {
    // Stays null until the key is seen, so a missing key can be told apart from false.
    var advanced: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          advanced = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("advanced",
            "advanced", reader)
        }
        -1 -> {
          // Unknown keys are skipped by name and value, so extra fields are tolerated.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing "advanced" key throws here, while an explicit JSON null has already thrown through
    // unexpectedNull.
    return CheckVersion(
      advanced = advanced ?: throw Util.missingProperty("advanced", "advanced", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CheckVersion?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("advanced")
    booleanAdapter.toJson(writer, value_.advanced)
    writer.endObject()
  }

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("CheckVersion").append(')')
    }
}
