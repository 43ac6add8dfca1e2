/*
 * Names the ad platforms with the strings that the server and Dart use, lists the reported ad
 * events, and declares the callbacks that rewarded-video and splash ads report through.
 */
package app.ad

/** The ad platforms: GDT (Tencent), TT (CSJ) and US, the app's own ads; the server and Dart name them by platformName. */
enum class AdPlatform(val platformName: String) {
    GDT("gdt"), TT("csj"), US("us");

    companion object {
        /**
         * Matches platformName, not the constant's name: fromValue("csj") gives TT, while
         * fromValue("TT") gives null.
         */
        fun fromValue(value: String): AdPlatform? = values().firstOrNull { it.platformName == value }
        fun getInstance(name: String): AdPlatform? = fromValue(name)
        /** Throws for a name that is no platform. */
        fun fromName(name: String): AdPlatform = fromValue(name) ?: throw IllegalArgumentException("no ad platform $name")
    }
}

/** The ad events that AdReport sends to the server. */
enum class AdEvent { REQUEST, SUCCESS, CLICK, CLOSE }

/** Told what a rewarded video does. */
interface AdRewardListener {
    fun onError(type: Int, message: String)
    fun onStart()
    fun onLoaded()
    fun onClick()
    /**
     * onReward is the only rewarded-video callback with an empty default.
     */
    fun onReward() {}
    fun complete()
    fun close()
}

/** Told what a splash ad does; a platform with no ad and a dismissed splash map onto the first four. */
interface SplashListener {
    fun success()
    fun finish()
    fun onLoadFailed()
    fun onError(code: Int, message: String)
    fun onDismissed() = finish()
    fun onEmpty() = onLoadFailed()
    fun onNoAd() = onLoadFailed()
}
