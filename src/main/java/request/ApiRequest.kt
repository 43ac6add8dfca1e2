/*
 * Builds OkHttp calls to the app's server. RequestParams resolves the URL and carries the flags.
 * ApiRequest signs the non-null parameters together with a fresh request id and sets both as
 * headers. The GET or POST subclass then places the parameters in the query or in a JSON body. The
 * id is made once per ApiRequest, so every call from newCall on the same object repeats it.
 */
package request

import com.dorrerix.security.SecurityUtil
import config.AppSettings
import okhttp3.Call
import network.HeaderInterceptor
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.UUID

/**
 * What a request sends: its URL (a path such as "/login/wx/qrcode/signature" is joined to the base
 * URL setting), its parameters, whether the server's error message is shown to the user, and
 * whether the answer comes signed and encrypted.
 */
class RequestParams(
    url: String,
    val params: Map<String, Any?> = emptyMap(),
    val showError: Boolean = true,
    val encrypted: Boolean = false,
    val client: OkHttpClient = ApiRequest.client
) {
    /**
     * Only a leading slash marks a relative path; any other URL is kept as given.
     */
    val url: String = if (url.startsWith("/")) AppSettings.baseUrl() + url else url
}

/** What the answer is checked against; the server repeats the request id in encrypted answers. */
class RequestOptions(val showError: Boolean, val encrypted: Boolean, val requestId: String)

/** A request to the app's server, with its request id and the signature of its parameters. */
abstract class ApiRequest(val params: RequestParams) {
    val options = RequestOptions(params.showError, params.encrypted, UUID.randomUUID().toString())

    fun newCall(): Call {
        // Null values are left out of the signature, and the id is signed under the key
        // qzRequestId, so {a=1, b=null} signs {a=1, qzRequestId=id}.
        val fields = params.params.filterValues { it != null }.mapValues { it.value.toString() }
        val builder = Request.Builder()
            .header("qz-request-id", options.requestId)
            .header("qz-sign", SecurityUtil.signParams(fields + ("qzRequestId" to options.requestId)))
        // The subclass adds the URL, method and body to a builder that already carries the two
        // headers.
        return params.client.newCall(build(builder).build())
    }

    protected abstract fun build(builder: Request.Builder): Request.Builder

    companion object {
        /** The shared client, with the app's headers. */
        val client: OkHttpClient by lazy { OkHttpClient.Builder().addInterceptor(HeaderInterceptor()).build() }
    }
}

/** Parameters in the query. */
class GetRequest(params: RequestParams) : ApiRequest(params) {
    override fun build(builder: Request.Builder): Request.Builder {
        val url = params.url.toHttpUrl().newBuilder()
        // Null values are skipped here too, matching the fields that were signed.
        params.params.forEach { (k, v) -> if (v != null) url.addQueryParameter(k, v.toString()) }
        return builder.url(url.build())
    }
}

/** Parameters as a JSON body. */
class PostRequest(params: RequestParams) : ApiRequest(params) {
    override fun build(builder: Request.Builder): Request.Builder =
        builder.url(params.url).post(JSONObject(params.params).toString().toRequestBody("application/json".toMediaType()))
}
