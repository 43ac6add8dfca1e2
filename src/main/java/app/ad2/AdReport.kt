/*
 * Sends ad events to the server through CommonNetwork as a flat map of platform name, id, slot,
 * image and event name; fields that are not set are sent as empty strings.
 */
package app.ad2

import app.ad.AdEvent
import app.ad.AdPlatform
import app.network.CommonNetwork

/** Reports one ad's events to the server, with its platform, id, slot and image. */
class AdReport(
    private val platform: AdPlatform,
    private val adId: String = "",
    private val adSlot: String = "",
    private val image: String = ""
) {
    fun report(event: AdEvent) = CommonNetwork.reportAdEvent(
        mapOf("platform" to platform.platformName, "adId" to adId, "adSlot" to adSlot, "image" to image, "event" to event.name)
    )
}
