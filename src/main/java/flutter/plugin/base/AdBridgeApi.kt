/*
 * Contract to start a bridge and send named events, with optional string arguments.
 */
package flutter.plugin.base

interface AdBridgeApi {
    fun init()
    fun send(event: String)
    fun sendWithArgs(event: String, args: Map<String, String>)
}
