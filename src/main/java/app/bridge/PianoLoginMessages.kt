/*
 * Declares the login info API that Dart calls. PianoApiSetup registers it with a codec that
 * rebuilds LoginInfo from its tagged field list.
 */
package app.bridge

import io.flutter.plugin.common.BinaryMessenger

/** The login info API that Dart calls (channels dev.flutter.pigeon.PianoApi.*). */
class PianoLoginMessages {
    /** What Dart hands over at login (codec tag 128, fields in this order). */
    data class LoginInfo(val token: String, val userInfo: String, val isVip: Boolean)

    interface PianoApi {
        fun saveLoginInfo(info: LoginInfo)
        fun getUserInfo(): String
    }
}

object PianoApiSetup {
    /**
     * Tag 128 is also used by the ad codec. That works because each API's channels carry their own
     * codec instance.
     */
    private val codec = BridgeChannels.Codec(128, PianoLoginMessages.LoginInfo::class.java,
        { PianoLoginMessages.LoginInfo(it[0] as String, it[1] as String, it[2] as Boolean) },
        { with(it as PianoLoginMessages.LoginInfo) { listOf(token, userInfo, isVip) } })

    fun setUp(messenger: BinaryMessenger, api: PianoLoginMessages.PianoApi?) {
        // Any name other than saveLoginInfo is treated as getUserInfo, whose String becomes the
        // reply.
        BridgeChannels.setUp(messenger, "PianoApi", api?.let { { method, args, reply ->
            if (method == "saveLoginInfo") {
                it.saveLoginInfo(args[0] as PianoLoginMessages.LoginInfo)
                reply.success(null)
            } else reply.success(it.getUserInfo())
        } }, "saveLoginInfo", "getUserInfo", codec = codec)
    }
}
