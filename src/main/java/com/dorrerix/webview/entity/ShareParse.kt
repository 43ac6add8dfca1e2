package com.dorrerix.webview.entity

import com.squareup.moshi.JsonClass

/**
 * 分享信息
 */
@JsonClass(generateAdapter = true)
data class ShareParse(
    val title: String = "",
    val url: String = "",
    val imageUrl: String = "",
    val shareType: Int = 0,
    val contentType: Int = 0,
    val content: String = ""
)
