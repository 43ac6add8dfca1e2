package plugin.webview

import fd.a_2
import fd.c

class WebViewPlugin : ed.a_2, a_2 {
    /**
     * Lazy single instance, so every callback below reaches the same UrlHandler.
     */
    private val handler by lazy { UrlHandler() }
    override fun d(binding: ed.a_2.b) {
        hostapi.HostApiRegistrar.setUp(binding.b(), handler)
    }

    override fun j(binding: ed.a_2.b) {
        // Mirrors d but passes null in place of handler.
        hostapi.HostApiRegistrar.setUp(binding.b(), null)
    }

    override fun M0() {
        handler.M0()
    }

    override fun B0(binding: c) {
        handler.B0(binding)
    }

    override fun g(binding: c) {
    }

    override fun i0() {
    }
}
