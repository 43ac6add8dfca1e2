/*
 * One ad platform entry read from JSON, with a check of whether it can be used.
 */
package com.dorrerix.ad.entity

import ads.bridge.AdManager
import com.squareup.moshi.JsonClass
import app.ad.AdPlatform

@JsonClass(generateAdapter = true)
data class AdPlatformConfig(
    val name: String = "",
    val style: Int = 0
) {

    /**
     * 实体类检测是否可用
     *
     * @return true 可用， 否则 false
     */
    val isValid: Boolean
        get() {
            // 判断是否是我们自己的广告位
            if (name == AdPlatform.US.platformName) {
                return true
            }
            // 判断是否是三方广告平台
            val platform = AdPlatform.fromName(name)
            val id = AdManager.getPlatformId(platform)
            // An entry matching AdPlatform.US needs no id; any other name is usable only when
            // AdManager returns a non-empty id for it.
            return !id.isNullOrEmpty()
        }
}
