// Stand-in for the app's backend server, which cannot be had: a small HTTP server on loopback that
// answers the paths the app calls, computed from each request and from its own state (the files it
// received, the log lines it was sent). Its answers are the envelope the app reads:
// {"code": 200, "msg": …, "data": …}; a business error has another code, and a request it cannot
// read gets a plain 500.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLEncoder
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

    private var server: HttpServer? = null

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
            val data: Any? = when {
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

    private fun send(exchange: HttpExchange, status: Int, json: JSONObject) = send(exchange, status, json.toString().toByteArray())

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
