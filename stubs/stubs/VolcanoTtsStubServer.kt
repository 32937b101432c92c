// Stands in for the Volcano TTS service (HTTP JSON VolcanoTTSRequest / VolcanoTTSResponse) for tests and the start command.
package stubs

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.sin

class VolcanoTtsStubServer(val appId: String = "stub-app", val token: String = "stub-token") {
    private val host = InetAddress.getLoopbackAddress()
    private val server = HttpServer.create(InetSocketAddress(host, 0), 0)
    val requests = CopyOnWriteArrayList<String>()
    val url get() = "http://${host.hostAddress}:${server.address.port}/api/v1/tts"

    fun start() = apply {
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes().decodeToString().also(requests::add)
            val req = runCatching { Json.parseToJsonElement(body).jsonObject }.getOrNull()
            fun field(obj: String, key: String) = (req?.get(obj) as? JsonObject)?.get(key)?.jsonPrimitive?.content
            val text = field("request", "text")
            val error = when {
                text == null -> "bad request: no request.text"
                field("app", "appid") != appId || field("app", "token") != token -> "invalid appid or token"
                else -> null
            }
            val reply = buildJsonObject {
                put("code", if (error == null) 0 else 3001)
                put("message", error ?: "Success")
                // The audio is always 8 kHz mono 16-bit WAV tones, because the request's audio
                // settings such as encoding are ignored, whereas the real service encodes as
                // requested.
                if (error == null) put("data", Base64.getEncoder().encodeToString(wav(text!!)))
            }.toString().toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(if (error == null) 200 else 400, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    companion object {
        fun wav(text: String): ByteArray {
            val pcm = ByteArrayOutputStream()
            text.codePoints().forEach { c ->
                for (i in 0 until 800) {
                    val v = (sin(2 * PI * (200 + c % 600) * i / 8000) * 8000).toInt()
                    pcm.write(v); pcm.write(v shr 8)
                }
            }
            fun le(n: Int, size: Int) = ByteArray(size) { (n shr (8 * it)).toByte() }
            val n = pcm.size()
            return "RIFF".toByteArray() + le(36 + n, 4) + "WAVEfmt ".toByteArray() + le(16, 4) + le(1, 2) + le(1, 2) +
                le(8000, 4) + le(16000, 4) + le(2, 2) + le(16, 2) + "data".toByteArray() + le(n, 4) + pcm.toByteArray()
        }
    }
}
