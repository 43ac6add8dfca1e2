package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonClass

/** The payment parameters of an order: those of WeChat's pay request, or the code URL of a QR-code payment. Absent fields keep their defaults. */
@JsonClass(generateAdapter = true)
data class WXPayEntity(
    val appId: String = "",
    val partnerId: String = "",
    val prepayId: String = "",
    val nonceStr: String = "",
    val timeStamp: String = "",
    val packageValue: String = "",
    val sign: String = "",
    val codeUrl: String = ""
)
