/*
 * Declares the host callback that Dart triggers without arguments or a result.
 */
package app.bridge

/** The notification API that Dart calls (channel dev.flutter.pigeon.NotifyHostApi.notifyHost). */
class NotifyMessages {
    interface NotifyHostApi {
        fun notifyHost()
    }
}
