/*
 * JSON model holding one required boolean, parsed by a Moshi-generated adapter.
 */
package com.dorrerix.sdk.common.utils

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CheckVersion(val advanced: Boolean)
