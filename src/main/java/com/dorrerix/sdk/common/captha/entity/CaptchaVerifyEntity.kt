/*
 * Holds a captcha verification result. Every field defaults when the JSON omits it.
 */
package com.dorrerix.sdk.common.captha.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CaptchaVerifyEntity(
    // 是否需要重试
    val retry: Boolean = false,
    // 校验结果
    val success: Boolean = false,
    val ticket: String = ""
)
