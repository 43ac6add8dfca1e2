/*
 * Holds one key string parsed from JSON, defaulting to empty, with a Moshi adapter generated for
 * it.
 */
package com.dorrerix.aliauth

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthEntity(val key: String = "")
