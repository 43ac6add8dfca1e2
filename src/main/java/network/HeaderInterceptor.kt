/*
 * Settings are read again for every request, so a changed token, language or base URL takes effect
 * from the next request without rebuilding the client.
 */
package network

import config.AppSettings
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * What every request to the app's servers carries: the token, package, client, language and time
 * zone headers. The servers that the code names under ".example" are reached at the base URL
 * setting's scheme, host and port, so one setting points the app at its server.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val packageName = AppSettings.packageName()
        val url = if (!request.url.host.endsWith(".example")) request.url else {
            // toHttpUrl throws IllegalArgumentException when the stored base is not a valid http
            // or https URL, and that fails the request.
            val base = AppSettings.baseUrl().toHttpUrl()
            request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
        }
        return chain.proceed(
            request.newBuilder().url(url)
                .header("qz-token", AppSettings.token())
                .header("qz-package", "${packageName}_android:${AppSettings.getChannel()}:${AppSettings.getVersion()}")
                .header("qz-client", AppSettings.getDeviceId() + "_$packageName" + "_android")
                .header("qz-lang", AppSettings.get("key_language", ""))
                .header("qz-tz", AppSettings.get("key_time_zone", ""))
                .build()
        )
    }
}
