// Stands in for the Feishu open platform's tenant access token auth (POST /open-apis/auth/v3/tenant_access_token/internal) for tests and the start command.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class FeishuStubServer(val appId: String = "cli_stub_app", val appSecret: String = "stub-secret") {
    private val issued = AtomicInteger()
    private val host = InetAddress.getLoopbackAddress()
    private var server: HttpServer? = null

    val baseUrl: String
        get() = "http://" + host.hostAddress.let { if (host is Inet6Address) "[$it]" else it } + ":" +
            (server?.address?.port ?: error("not started"))

    fun start(): FeishuStubServer = apply {
        server = HttpServer.create(InetSocketAddress(host, 0), 0).also {
            it.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
            it.start()
        }
    }

    private fun handle(ex: HttpExchange) {
        if (ex.requestMethod != "POST" || ex.requestURI.path != "/open-apis/auth/v3/tenant_access_token/internal") {
            return send(ex, 404, 404, "no route for ${ex.requestURI.path}")
        }
        val req = runCatching { Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject }.getOrNull()
        val id = req?.get("app_id")?.jsonPrimitive?.contentOrNull
        val secret = req?.get("app_secret")?.jsonPrimitive?.contentOrNull
        when {
            id.isNullOrEmpty() || secret.isNullOrEmpty() -> send(ex, 400, 10003, "invalid param")
            id != appId -> send(ex, 400, 10003, "invalid app_id")
            secret != appSecret -> send(ex, 400, 10014, "app secret invalid")
            else -> {
                val digest = MessageDigest.getInstance("SHA-256").digest("$id:$secret:${issued.incrementAndGet()}".toByteArray())
                send(ex, 200, 0, "ok", "t-" + digest.joinToString("") { "%02x".format(it) }.take(32))
            }
        }
    }

    private fun send(ex: HttpExchange, status: Int, code: Int, msg: String, token: String? = null) {
        val fields = mutableMapOf("code" to JsonPrimitive(code), "msg" to JsonPrimitive(msg))
        // expire is always 7200 and each call mints a new token, whereas Feishu reports the
        // remaining lifetime in seconds and returns the same token until it nears expiry.
        if (token != null) fields += mapOf("tenant_access_token" to JsonPrimitive(token), "expire" to JsonPrimitive(7200))
        val bytes = JsonObject(fields).toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
