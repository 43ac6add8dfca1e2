package com.dorrerix.alipay.entity

import com.squareup.moshi.JsonClass

/** The order string that Alipay's SDK pays. An absent field keeps its default. */
@JsonClass(generateAdapter = true)
data class AliPayEntity(
    val orderInfo: String = ""
)
