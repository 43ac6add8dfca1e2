package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonClass

/** The preorder the server created: its number. Absent fields keep their defaults. */
@JsonClass(generateAdapter = true)
data class PayOrderEntity(
    val orderNo: String = ""
)
