// Stand-in for the app's backend server, which cannot be had: a small HTTP server on loopback that
// answers the paths the app calls, computed from each request and from its own state (the orders it
// created, the captchas it set, the files it received, the log lines it was sent) and from the data
// files beside this one (splash.json, third-splash.json, captcha.json), which a run may change. Its
// answers are the envelope the app reads: {"code": 200, "msg": …, "data": …}; a business error has
// another code, and a request it cannot read gets a plain 500. Orders stay unpaid unless a test's
// own call to markPaid pays them. Secrets it hands out are encrypted with the cipher of the native
// security stand-in (stubs/native/security.c); it has no key to sign answers with.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.io.File
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

object Backend {
    private class Failure(val code: Int, message: String) : Exception(message)

    /** The packages that the app market of the market deep link knows. */
    private val marketPackages = setOf(
        "com.dorrerix.piano", "com.dorrerix.tuner", "com.dorrerix.konwrhythm", "com.dorrerix.partnertrainingai"
    )

    /** Files received by upload, by uuid: name and bytes. */
    val files = ConcurrentHashMap<String, Pair<String, ByteArray>>()

    /** Uploaded files that the app reported as logs, by uuid, with their business type. */
    val logFiles = ConcurrentHashMap<String, String>()

    /** Lines sent to the crash log. */
    val logLines = CopyOnWriteArrayList<String>()

    /** Orders by number: goods id, amount and whether they are paid. */
    private class Order(val goodsId: String, val amount: Int, var paid: Boolean = false)

    private val orders = ConcurrentHashMap<String, Order>()

    /** The payment requests of orders: order number and pay channel, in order. */
    val payRequests = CopyOnWriteArrayList<Pair<String, String>>()

    /** The base values each device sent, by device id. */
    val baseValues = ConcurrentHashMap<String, JSONObject>()

    /** The app's start and stop reports, in order. */
    val appEvents = CopyOnWriteArrayList<String>()

    /** The ad events the app reported: platform and event, in order. */
    val adEvents = CopyOnWriteArrayList<String>()

    /** The tickets of passed captchas, and those spent closing an account. */
    private val tickets = ConcurrentHashMap.newKeySet<String>()
    val closedWith = CopyOnWriteArrayList<String>()

    /** The content that each captcha expects back. */
    private val captchas = ConcurrentHashMap<String, String>()

    private var server: HttpServer? = null

    /** Marks an order paid, as the payment service would; only a test's own call does this. */
    fun markPaid(orderNo: String) {
        orders[orderNo]?.paid = true
    }

    /** Starts the server once, on a free loopback port, and returns its base URL. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            executor = Executors.newCachedThreadPool { Thread(it, "backend").apply { isDaemon = true } }
            createContext("/") { exchange -> exchange.use { answer(it) } }
            start()
            server = this
        }
        return "http://127.0.0.1:${running.address.port}"
    }

    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes()
        val base = "http://127.0.0.1:${exchange.localAddress.port}"
        val path = exchange.requestURI.path
        try {
            val json = if (body.isEmpty()) JSONObject() else runCatching { JSONObject(String(body)) }.getOrDefault(JSONObject())
            val data: Any? = when {
                path == "/base/ad/splash" -> JSONObject(dataFile("splash.json", base))
                path == "/base/ad/third/splash" -> org.json.JSONArray(dataFile("third-splash.json", base))
                path == "/base/sms/oauth/key" -> encrypt(JSONObject().put("qzRequestId", exchange.requestHeaders.getFirst("qz-request-id"))
                    .put("data", JSONObject().put("key", encrypt("number-auth-stand-in-key"))).toString())
                path == "/goods/order/preorder" -> preorder(json)
                path == "/goods/order" -> payOrder(json)
                path.matches(Regex("/goods/order/[^/]+/status")) -> orderStatus(path.split('/')[3])
                path == "/login/wx/qrcode/signature" -> qrSignature()
                path == "/captcha/init" -> captchaInit(json, base)
                path == "/captcha/verify" -> captchaVerify(json)
                path == "/captcha/page" -> {
                    exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
                    return send(exchange, 200, captchaPage(exchange.requestURI.query.orEmpty().substringAfter("captchaId=")).toByteArray())
                }
                path == "/base/user/value" -> baseValues.put(json.optString("deviceId"), json).let { null }
                path == "/base/popup" -> JSONObject(dataFile("popup.json", base))
                path == "/user/account/close" -> closeAccount(json.optString("ticket"))
                path == "/log/app/start" -> appEvents.add("start coldBoot=${json.optBoolean("coldBoot")}").let { null }
                path == "/log/app/stop" -> appEvents.add("stop").let { null }
                path == "/base/ad/report" -> adEvents.add("${json.optString("platform")} ${json.optString("event")}").let { null }
                path == "/static/splash.png" -> return send(exchange, 200, File("stubs/backend/splash.png").readBytes())
                path == "/base/market/sign/deeplink/xiaomi" -> marketDeeplink(JSONObject(String(body)))
                path == "/log/crash" -> logLines.add(JSONObject(String(body)).getString("content")).let { null }
                path == "/log/crash/file" -> reportLogFiles(JSONObject(String(body)))
                path == "/oss/sign/once" -> signUpload(JSONObject(String(body)), base)
                path.startsWith("/oss/upload/") -> receiveUpload(path.removePrefix("/oss/upload/"), body)
                path.startsWith("/oss/files/") -> {
                    val file = files[path.removePrefix("/oss/files/").substringBefore('/')] ?: throw Failure(404, "文件不存在")
                    return send(exchange, 200, file.second)
                }
                else -> throw Failure(404, "no such path: $path")
            }
            send(exchange, 200, JSONObject().put("code", 200).put("msg", "ok").put("data", data ?: JSONObject.NULL))
        } catch (e: Failure) {
            send(exchange, 200, JSONObject().put("code", e.code).put("msg", e.message))
        } catch (e: Exception) {
            send(exchange, 500, "Internal Server Error: $e".toByteArray())
        }
    }

    private fun marketDeeplink(request: JSONObject): JSONObject {
        val target = request.getString("targetPackageName").ifEmpty { error("targetPackageName is empty") }
        if (target !in marketPackages) throw Failure(40401, "应用不存在")
        val query = listOf("id" to target, "ref" to request.getString("senderPackageName"),
            "appClientId" to request.getString("appClientId"), "detailStyle" to request.getString("detailStyle"))
            .joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}" }
        return JSONObject().put("deeplink", "mimarket://details?$query&sign=${query.hashCode().toUInt()}")
    }

    private fun signUpload(request: JSONObject, base: String): JSONObject {
        val uuid = UUID.randomUUID().toString()
        val name = request.getString("fileName")
        files[uuid] = name to ByteArray(0)
        return JSONObject().put("uuid", uuid).put("uploadUrl", "$base/oss/upload/$uuid")
            .put("fileUrl", "$base/oss/files/$uuid/${URLEncoder.encode(name, "UTF-8")}")
    }

    private fun receiveUpload(uuid: String, bytes: ByteArray): Any? {
        val signed = files[uuid] ?: throw Failure(40402, "上传未签名")
        files[uuid] = signed.first to bytes
        return null
    }

    private fun reportLogFiles(request: JSONObject): Any? {
        val uuids = request.getJSONArray("uuids")
        for (i in 0 until uuids.length()) {
            val uuid = uuids.getString(i)
            if (!files.containsKey(uuid)) throw Failure(40402, "文件不存在")
            logFiles[uuid] = request.optString("businessType")
        }
        return null
    }

    /** A data file beside this one, with "$BASE" standing for this server's address. */
    /** Where the data files are; a test may point it at its own. */
    var dataDir = File("stubs/backend")

    private fun dataFile(name: String, base: String) = File(dataDir, name).readText().replace("\$BASE", base)

    /** The security stand-in's cipher: XOR with its own key, then Base64. */
    private fun encrypt(text: String): String {
        val key = "stand-in-cipher".toByteArray()
        val bytes = text.toByteArray()
        return Base64.getEncoder().encodeToString(ByteArray(bytes.size) { (bytes[it].toInt() xor key[it % key.size].toInt()).toByte() })
    }

    private fun preorder(request: JSONObject): JSONObject {
        val goodsId = request.getString("goodsId").ifEmpty { throw Failure(40403, "商品不存在") }
        val orderNo = "NO" + (System.currentTimeMillis() * 1000 + orders.size)
        orders[orderNo] = Order(goodsId, request.optInt("amount", 1))
        return JSONObject().put("orderNo", orderNo)
    }

    /** The payment parameters of an order for its channel: WeChat app, WeChat QR code or Alipay. */
    private fun payOrder(request: JSONObject): JSONObject {
        val orderNo = request.getString("orderNo")
        val order = orders[orderNo] ?: throw Failure(40404, "订单不存在")
        val channel = request.getString("payChannel")
        payRequests.add(orderNo to channel)
        val nonce = UUID.nameUUIDFromBytes(orderNo.toByteArray()).toString().replace("-", "")
        val time = (System.currentTimeMillis() / 1000).toString()
        return when (channel) {
            "wxpay", "wxpay_native" -> JSONObject().put("appId", "wx-stand-in-app").put("partnerId", "stand-in-partner")
                .put("prepayId", "prepay-$orderNo").put("nonceStr", nonce).put("timeStamp", time).put("packageValue", "Sign=WXPay")
                .put("sign", sha1("$orderNo&$nonce&$time")).put("codeUrl", if (channel == "wxpay_native") "weixin://wxpay/bizpayurl?pr=$orderNo" else "")
            "alipay_app" -> JSONObject().put("orderInfo", "out_trade_no=$orderNo&goods_id=${order.goodsId}&amount=${order.amount}&timestamp=$time&sign=${sha1(orderNo + time)}")
            else -> throw Failure(40405, "不支持的支付方式")
        }
    }

    private fun orderStatus(orderNo: String): JSONObject =
        JSONObject().put("isPaid", (orders[orderNo] ?: throw Failure(40404, "订单不存在")).paid)

    private fun qrSignature(): JSONObject {
        val nonce = UUID.randomUUID().toString().replace("-", "")
        val time = (System.currentTimeMillis() / 1000).toString()
        return JSONObject().put("nonceStr", nonce).put("timestamp", time).put("signature", sha1("noncestr=$nonce&timestamp=$time"))
    }

    /** The captcha's type for the scene comes from captcha.json: 0 a ticket, 1 a content to send back, 4 a page. */
    private fun captchaInit(request: JSONObject, base: String): JSONObject {
        val type = JSONObject(dataFile("captcha.json", base)).optInt(request.getString("scene"), 0)
        val captchaId = UUID.randomUUID().toString()
        val content = UUID.randomUUID().toString()
        captchas[captchaId] = content
        return JSONObject().put("type", type).put("captchaId", captchaId)
            .put("ticket", if (type == 0) "ticket-$captchaId".also { tickets.add(it) } else "")
            .put("rawContent", when (type) { 1 -> encrypt(content); 4 -> "$base/captcha/page?captchaId=$captchaId"; else -> "" })
    }

    private fun captchaVerify(request: JSONObject): JSONObject {
        val captchaId = request.getString("captchaId")
        val success = captchas.remove(captchaId) == request.getString("recognizeContent")
        return JSONObject().put("success", success).put("retry", !success).put("ticket", if (success) "ticket-$captchaId".also { tickets.add(it) } else "")
    }

    /**
     * The page of a type 4 captcha. Its ticket counts as passed once the page is served; the page's
     * button reports it through the app's JS bridge (WVJBWebView), loading the bridge first.
     */
    private fun captchaPage(captchaId: String): String {
        captchas.remove(captchaId) ?: throw Failure(404, "验证不存在")
        val ticket = "ticket-$captchaId".also { tickets.add(it) }
        return """<!DOCTYPE html><html><head><meta charset="utf-8"><title>安全验证</title></head><body>
            <button onclick="pass()">点击完成验证</button>
            <script>
            function pass() {
              function report(bridge) { bridge.callHandler('captchaSuccess', { ticket: '$ticket' }); }
              if (window.WebViewJavascriptBridge) return report(window.WebViewJavascriptBridge);
              (window.WVJBCallbacks = window.WVJBCallbacks || []).push(report);
              var frame = document.createElement('iframe');
              frame.style.display = 'none';
              frame.src = 'wvjbscheme://__BRIDGE_LOADED__';
              document.documentElement.appendChild(frame);
            }
            </script></body></html>""".trimIndent()
    }

    /** An account closes only with the ticket of a passed captcha, which is then spent. */
    private fun closeAccount(ticket: String): Any? {
        if (!tickets.remove(ticket)) throw Failure(403, "验证已失效")
        closedWith.add(ticket)
        return null
    }

    private fun sha1(text: String) = MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun send(exchange: HttpExchange, status: Int, json: JSONObject) = send(exchange, status, json.toString().toByteArray())

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
