/*
 * Holds one messenger. get throws before init because the field is lateinit, and a later init
 * replaces the earlier messenger.
 */
package messenger

import io.flutter.plugin.common.BinaryMessenger

/** The engine's messenger, kept by MainActivity for the parts that call Dart later. */
object MessengerHolder {
    private lateinit var messenger: BinaryMessenger

    fun init(messenger: BinaryMessenger) {
        this.messenger = messenger
    }

    fun get(): BinaryMessenger = messenger
}
