/*
 * Holds captcha init data. Every field has a default, which is used when the JSON omits that
 * field.
 */
package com.dorrerix.sdk.common.captha.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CaptchaInitEntity(
    val ticket: String = "",
    val type: Int = 0,
    val captchaId: String = "",
    val rawContent: String = ""
)
