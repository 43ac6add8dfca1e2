/*
 * Declares the ad API in both directions. Dart calls showVideoAd or showSplashAd on the host, and
 * the host tells Dart about a shown video through AdFlutterApi. AdApiSetup registers the host
 * methods with a codec that turns AdEntity to and from a tagged field list, so Dart can send a
 * list of entities.
 */
package app.bridge

import io.flutter.plugin.common.BinaryMessenger

/** The ad API (dev.flutter.pigeon.AdHostApi.*) and its Dart side (AdFlutterApi). */
class AdMessages {
    /** One ad to try (codec tag 128, fields in this order). */
    data class AdEntity(val id: Long, val unitId: String, val adSlot: String, val adPlatform: String)

    /**
     * Both methods return nothing, and the dispatcher replies null after either one.
     */
    interface AdHostApi {
        fun showVideoAd(entities: List<AdEntity>)
        fun showSplashAd()
    }

    /**
     * A Dart-bound call with no arguments. The callback runs once the send completes.
     */
    class AdFlutterApi(private val messenger: BinaryMessenger) {
        fun sendVideoAdShowSuccess(callback: () -> Unit) =
            BridgeChannels.send(messenger, "AdFlutterApi", "sendVideoAdShowSuccess", null, callback)
    }
}

object AdApiSetup {
    /**
     * Fields are rebuilt by index in declaration order. id goes through BridgeChannels.long
     * because a small number may decode as an Integer rather than a Long.
     */
    private val codec = BridgeChannels.Codec(128, AdMessages.AdEntity::class.java,
        { AdMessages.AdEntity(BridgeChannels.long(it[0]), it[1] as String, it[2] as String, it[3] as String) },
        { with(it as AdMessages.AdEntity) { listOf(id, unitId, adSlot, adPlatform) } })

    fun setUp(messenger: BinaryMessenger, api: AdMessages.AdHostApi?) {
        // Any method other than showVideoAd falls to showSplashAd. That holds only because exactly
        // these two names are registered below.
        BridgeChannels.setUp(messenger, "AdHostApi", api?.let { { method, args, reply ->
            if (method == "showVideoAd") it.showVideoAd((args[0] as List<*>).map { e -> e as AdMessages.AdEntity })
            else it.showSplashAd()
            // The reply is sent only after the implementation returns, for both methods.
            reply.success(null)
        } }, "showVideoAd", "showSplashAd", codec = codec)
    }
}
