/*
 * Drives one-tap phone-number login through PhoneNumberAuthHelper, while subclasses supply the
 * custom layout, UI config and result handlers. init() must run first: it fetches an encrypted SDK
 * key with a suspending POST, decrypts it, configures the helper, starts the environment check and
 * only then stores the helper. TokenCallback answers the check's code 600024 by calling
 * requestLoginToken(), which swaps in a listener for the page-shown and token results. Every
 * method reaches the SDK through the shared helper, so calls made before init() completes do
 * nothing. When the activity is destroyed, the auth listener is cleared.
 */
package com.dorrerix.aliauth

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import com.squareup.moshi.Types
import com.dorrerix.security.SecurityUtil
import config.AppSettings
import network.ErrorReporter
import network.ServerException
import network.ParseException
import network.NetworkException
import network.ResponseHandler
import network.JsonUtils
import network.ErrorMapper
import app.util.MoshiProvider
import logging.Logger
import request.ApiRequest
import request.PostRequest
import request.RequestParams
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.KClass
import kotlin.reflect.typeOf
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

abstract class OneKeyLogin(
    private val activity: Activity,
) {
    
    /**
     * The activity must be a LifecycleOwner; if it is not, this cast throws ClassCastException
     * during construction.
     */
    init {
        (activity as LifecycleOwner).lifecycle.addObserver(OneKeyLoginLifecycleObserver())
    }

    /**
     * Stays null until init() finishes, and is assigned only after all configuration, so other
     * methods never see a half-configured helper.
     */
    private var helper: PhoneNumberAuthHelper? = null

    abstract fun getLayoutRes(): Int
    abstract fun onLayoutCreated(rootView: View)
    abstract fun configAuthUi(builder: AuthUIConfig.Builder): AuthUIConfig.Builder
    abstract fun onLoginSuccess(token: String)
    abstract fun onPageShown()
    abstract fun onLoginFailed(msg: String?)

    /**
     * Both UI click codes handled in init() route here, so an override changes what those clicks
     * do.
     */
    open fun closeLoginPage() {
        releaseLoginPage()
    }

    /**
     * Quits the page and clears pre-fetched info; does nothing while helper is still null.
     */
    fun releaseLoginPage() {
        helper?.quitLoginPage()
        helper?.clearPreInfo()
    }

    /**
     * If requestAuthKey throws (NetworkException, ServerException, ParseException), the exception
     * propagates before any SDK setup and helper stays null.
     */
    suspend fun init() {
        val entity: AuthEntity = requestAuthKey()
        val decryptKey = SecurityUtil.decryptString(entity.key)
        val phoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activity, TokenCallback())
        phoneNumberAuthHelper.userControlAuthPageCancel()
        // Removes any earlier custom layout before adding this one, so repeated init() calls don't
        // stack registrations.
        phoneNumberAuthHelper.removeAuthRegisterXmlConfig()
        phoneNumberAuthHelper.addAuthRegisterXmlConfig(
            AuthRegisterXmlConfig.Builder()
                .setLayout(getLayoutRes(), ViewDelegate())
                .build()
        )
        val authUi = configAuthUi(AuthUIConfig.Builder()).create()
        phoneNumberAuthHelper.setAuthUIConfig(authUi)
        // Codes 700010 and 700011 go through closeLoginPage(), so a subclass override also runs;
        // other codes are only logged.
        phoneNumberAuthHelper.setUIClickListener { s: String?, context: Context?, s2: String? ->
            Logger.log("onKeyLogin setUIClickListener s: $s, s2: $s2")
            when(s) {
                "700010" -> {
                    closeLoginPage()
                }
                "700011" -> {
                    closeLoginPage()
                }
            }
        }
        phoneNumberAuthHelper.reporter.setLoggerEnable(AppSettings.isDebug())
        phoneNumberAuthHelper.setAuthSDKInfo(decryptKey)
        // The result of this check arrives in TokenCallback, where code 600024 triggers
        // requestLoginToken().
        phoneNumberAuthHelper.checkEnvAvailable(2)
        helper = phoneNumberAuthHelper
    }

    /**
     * Replaces the init-time TokenCallback with a listener for the login flow, then opens the page
     * with 5000 as the timeout argument; it is a no-op before init() sets helper.
     */
    fun requestLoginToken() {
        helper?.setAuthListener(object: TokenResultListener {
            override fun onTokenSuccess(s: String) {
                val tokenRet = TokenRet.fromJson(s)
                when (tokenRet.code) {
                    "600000" -> {
                        val token = tokenRet.token
                        Logger.log("onKeyLogin success token: $token")
                        onLoginSuccess(token)
                        releaseLoginPage()
                    }
                    "600001" -> {
                        Logger.log("onKeyLogin show page success")
                        onPageShown()
                    }
                }
            }

            override fun onTokenFailed(s: String) {
                // The loading indicator is hidden for every failure, including the ones filtered
                // out below.
                helper?.hideLoginLoading()
                val tokenRet = TokenRet.fromJson(s)
                // Codes starting with "7" are dropped (the same prefix as the 700010/700011 click
                // codes); all others pass the raw JSON string, not a parsed message, to
                // onLoginFailed.
                if (!tokenRet.code.startsWith("7")) {
                    onLoginFailed(s)
                }
            }
        })
        helper?.getLoginToken(activity, 5000)
    }

    /**
     * Bridges an OkHttp POST to a coroutine: ResponseCallback resumes it with the parsed
     * AuthEntity or an exception, and cancelling the coroutine cancels the call. The request is
     * marked encrypted, so the response goes through the decrypting branch.
     */
    private suspend fun requestAuthKey(): AuthEntity =
        suspendCancellableCoroutine<AuthEntity> {
            PostRequest(
                params = RequestParams(
                    AppSettings.baseUrl() + "/base/sms/oauth/key",
                    mapOf(),
                    showError = true,
                    encrypted = true
                ),
            ).apply {
                // If building or enqueueing throws, the coroutine resumes with NetworkException,
                // with an empty message when the cause has none; the cancel hook is installed only
                // after a successful enqueue.
                try {
                    val call = newCall()
                    call.enqueue(ResponseCallback(it, this))
                    it.invokeOnCancellation(CallCanceller(call))
                } catch (e: Exception) {
                    it.resumeWithException(NetworkException(e.message ?: ""))
                }
            }
        }

    /**
     * Turns an HTTP response into an AuthEntity. The branches test the target type against Any,
     * List and String, then pick empty-body, encrypted or plain parsing.
     */
    private class ResponseCallback(private val continuation: CancellableContinuation<AuthEntity>, private val request: ApiRequest) : Callback {
        override fun onResponse(call: Call, response: Response) {
            Logger.log("networklog onResponse code: ${response.code}")
            val params = request.options
            Logger.log("networklog HandleResponseUtil handle code: ${response.code}")
            // A 500 is let through because its body may carry a structured error; any other
            // non-2xx status closes the response and fails with the status message.
            if (!response.isSuccessful && response.code != 500) {
                response.close()
                continuation.resumeWithException(NetworkException(response.message))
            } else {
                try {
                    Logger.log("networklog handleResponse response code: ${response.code} body: ${response.body}")
                    val url = response.request.url
                    // The body stream is read only once, here; a null body becomes an empty
                    // string, and later steps reuse this variable.
                    var body = response.body?.string() ?: ""
                    val isObjectType = AuthEntity::class as KClass<*> == Any::class
                    val result: AuthEntity
                    // An empty body is accepted only when the target type is Any; otherwise it
                    // fails with NetworkException.
                    if (body.isEmpty() && isObjectType) {
                        result = Any() as AuthEntity
                    } else {
                        if (body.isEmpty()) {
                            throw NetworkException("response 数据为空")
                        }
                        // A 500 must be JSON with an error code, otherwise it fails with a generic
                        // ServerException(500). If ResponseHandler.handle returns normally,
                        // parsing continues as for a success.
                        if (response.code == 500) {
                            if (!JsonUtils.isJson(body) || !ResponseHandler.hasErrorCode(JSONObject(body))) {
                                throw ServerException("服务器错误", 500)
                            }
                            ResponseHandler.handle(body, params.showError, url)
                        } else if (JsonUtils.isJson(body)) {
                            ResponseHandler.handle(body, params.showError, url)
                        }
                        // The outer "data" string is decrypted into JSON shaped like
                        // {"qzRequestId":"r1","data":"{\"key\":\"k\"}"}. The id must match this
                        // request's requestId, and the inner "data" holds the entity JSON.
                        if (params.encrypted) {
                            // Encrypted payload: decrypt "data" and verify the request id
                            val encrypted = JSONObject(body).optString("data")
                            val decrypted = SecurityUtil.decryptString(encrypted)
                            Logger.log("networklog  security content: $decrypted")
                            val content = JSONObject(decrypted)
                            // A mismatched request id is reported as a 500 ServerException, the
                            // same as a 500 body that cannot be handled.
                            if (content.optString("qzRequestId") != params.requestId) {
                                throw ServerException("服务器错误", 500)
                            }
                            val data = content.optString("data")
                            val moshi = MoshiProvider.moshi
                            val parsed: AuthEntity?
                            if (AuthEntity::class as KClass<*> == List::class) {
                                val argType = typeOf<AuthEntity>().arguments.firstOrNull()!!.type
                                if (argType == null) {
                                    parsed = null
                                } else {
                                    val elementClass = if (argType.toString() != String::class.qualifiedName)
                                        Class.forName(argType.toString()) else String::class.java
                                    val type = Types.newParameterizedType(List::class.java, elementClass)
                                    parsed = moshi.adapter<AuthEntity>(type).fromJson(data)
                                }
                            } else {
                                parsed = moshi.adapter(AuthEntity::class.java).fromJson(data)
                            }
                            // A null parse result, such as the JSON literal null, becomes a
                            // ParseException that includes the decrypted data.
                            result = parsed ?: throw ParseException("moshi fromJson return null json: $data")
                        } else {
                            // Unencrypted path. Any gives a bare object; List parses the "data"
                            // array, or an empty list for an empty or {} body. Other types parse
                            // the "data" field or the whole body.
                            val entityClass: KClass<*> = AuthEntity::class
                            if (entityClass == Any::class) {
                                result = Any() as AuthEntity
                            } else if (entityClass == List::class) {
                                if (body.isNotEmpty() && body != "{}") {
                                    if (JsonUtils.isJson(body)) {
                                        body = JSONObject(body).optString("data")
                                    }
                                    val arrayDataString = body
                                    val argType = typeOf<AuthEntity?>().arguments.firstOrNull()!!.type
                                        ?: throw ParseException("typeOf return null")
                                    val elementClass = if (argType.toString() != String::class.qualifiedName)
                                        Class.forName(argType.toString()) else String::class.java
                                    val type = Types.newParameterizedType(List::class.java, elementClass)
                                    result = MoshiProvider.moshi.adapter<AuthEntity>(type).fromJson(arrayDataString)
                                        ?: throw ParseException("moshi fromJson return null json: $arrayDataString")
                                } else {
                                    val argType = typeOf<AuthEntity?>().arguments.firstOrNull()!!.type
                                        ?: throw ParseException("typeOf return null")
                                    val elementClass = if (argType.toString() != String::class.qualifiedName)
                                        Class.forName(argType.toString()) else String::class.java
                                    val type = Types.newParameterizedType(List::class.java, elementClass)
                                    result = MoshiProvider.moshi.adapter<AuthEntity>(type).fromJson("[]")
                                        ?: throw ParseException("moshi fromJson return null json: " + "[]")
                                }
                            } else {
                                val adapter = MoshiProvider.moshi.adapter(AuthEntity::class.java)
                                val json = JSONObject(body)
                                // With a non-null "data" field, its value is parsed; otherwise the
                                // whole body is parsed. So {"key":"k"} parses directly, while
                                // {"data":{"key":"k"}} uses the inner object.
                                val content = if (!json.isNull("data")) {
                                    json.optString("data")
                                } else {
                                    body
                                }
                                if (AuthEntity::class.java as Class<*> == String::class.java) {
                                    result = content as AuthEntity
                                } else {
                                    result = adapter.fromJson(content)
                                        ?: throw ParseException("moshi fromJson return null content: $body")
                                }
                            }
                        }
                        Logger.log("okhttp result :$result")
                    }
                    // The only success resume. Any exception thrown in the try block is reported
                    // and then resumed into the coroutine.
                    continuation.resume(result)
                } catch (e: Exception) {
                    // Only failures raised inside this block are mapped and reported; non-2xx
                    // statuses and transport failures resume without a report.
                    ErrorReporter.report(ErrorMapper.map(e))
                    continuation.resumeWithException(e)
                }
            }
        }

        /**
         * Transport failures arrive here, including the cancellation triggered by CallCanceller;
         * resuming a continuation that is already cancelled has no effect.
         */
        override fun onFailure(call: Call, e: IOException) {
            Logger.log("networklog onFailure")
            continuation.resumeWithException(NetworkException(e.message ?: ""))
        }
    }

    /**
     * Runs when the coroutine is cancelled; the isCanceled check avoids cancelling the call twice.
     */
    private class CallCanceller(private val call: Call) : (Throwable?) -> Unit {
        override fun invoke(cause: Throwable?) {
            if (!call.isCanceled()) call.cancel()
        }
    }

    /**
     * The listener passed to getInstance in init(), active until requestLoginToken() replaces it.
     */
    private inner class TokenCallback : TokenResultListener {
        override fun onTokenSuccess(s: String) {
            // Only 600024 leads on to requestLoginToken(); every other success code is ignored.
            if (TokenRet.fromJson(s).code == "600024") {
                requestLoginToken()
            }
        }

        /**
         * Every failure is forwarded here, with no filter on the "7" prefix, unlike the login
         * listener.
         */
        override fun onTokenFailed(s: String) {
            onLoginFailed(s)
        }

    }

    /**
     * Registered with the custom layout in init(); hands the SDK-created root view to the subclass
     * through onLayoutCreated.
     */
    private inner class ViewDelegate : AbstractPnsViewDelegate() {
        override fun onViewCreated(rootView: View) {
            onLayoutCreated(rootView)
        }
    }

    /**
     * Registered in the constructor; on destroy it only detaches the auth listener from the helper
     * and does not quit the page or clear pre-fetched info.
     */
    inner class OneKeyLoginLifecycleObserver : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            Logger.log("OneKeyLogin onDestroy")
            helper?.setAuthListener(null)
        }
    }
}
