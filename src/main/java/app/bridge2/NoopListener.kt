/*
 * Answers notifyHost calls from Flutter by doing nothing.
 */
package app.bridge2

import app.bridge.NotifyMessages

class NoopListener : NotifyMessages.NotifyHostApi {
    override fun notifyHost() {}
}
