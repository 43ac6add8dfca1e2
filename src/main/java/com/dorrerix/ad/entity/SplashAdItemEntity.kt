package com.dorrerix.ad.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SplashAdItemEntity(
    val ad: Boolean = false,
    val id: Int = 0,
    val playTime: Int = 0,
    val startTime: Long = 0,
    val endTime: Long = 0,
    val style: Int = 0,
    val title: String = "",
    val type: Int = 0,
    val url: String = "",
    val image: String = "",
    val adPlatform: String = ""
) {
    // Has an image and the current time lies within the optional start/end window (0 means unbounded)
    fun isWithinSchedule(): Boolean = System.currentTimeMillis().let {
        // Both bounds are exclusive and are compared with epoch milliseconds, so a time exactly
        // equal to startTime or endTime counts as outside.
        return@let (image.isNotEmpty()) && (endTime == 0L || it < endTime) && (startTime == 0L || it > startTime)
    }
}
