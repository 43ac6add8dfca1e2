/*
 * Answers method calls with fixed replies: show, hide and deferScreenEdges succeed with null and
 * do nothing, isHidden always reports true, and any other method is reported as unimplemented.
 */
package app.homeindicator

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class HomeIndicatorMethodHandler : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "show", "hide", "deferScreenEdges" -> {
                result.success(null)
            }
            "isHidden" -> {
                    result.success(true)
            }
            else -> {
                result.notImplemented()
            }
        }
    }


}
