package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonClass

/** The status of a QR-code paid order. Absent fields keep their defaults. */
@JsonClass(generateAdapter = true)
data class QRCodePayEntity(
    val isPaid: Boolean = false
)
