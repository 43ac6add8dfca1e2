package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonClass

/** The server's signature for WeChat's QR-code login. Absent fields keep their defaults. */
@JsonClass(generateAdapter = true)
data class WXQRCodeEntity(
    val nonceStr: String = "",
    val timestamp: String = "",
    val signature: String = ""
)
