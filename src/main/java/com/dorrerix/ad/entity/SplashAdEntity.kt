package com.dorrerix.ad.entity

import com.squareup.moshi.JsonClass

/**
 * 开屏广告实体类
 *
 * @param enableSdkAd  是否启用 SDK 广告
 * @param splashes     开屏广告列表
 */
@JsonClass(generateAdapter = true)
data class SplashAdEntity(
    val enableSdkAd: Boolean = false,
    val passAdTitle: String = "",
    val passAdUrl: String = "",
    val splashes: List<SplashAdItemEntity> = emptyList(),
    val adInterval: Int = 0,
    val adPlatformConfigs: List<AdPlatformConfig> = emptyList()
)
