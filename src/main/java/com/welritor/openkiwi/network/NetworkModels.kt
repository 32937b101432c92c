/*
 * Holds the JSON request models for Volcano TTS, the search hit type, the Feishu credentials, and
 * a client that swaps those credentials for a tenant access token. `authenticate` runs on the IO
 * dispatcher and wraps the whole exchange in `runCatching`, so callers always get a `Result`. The
 * token is returned only when the HTTP status is 2xx, the reply's code is 0 and the token is
 * non-empty. Otherwise, the reply's message, or "HTTP <status>", becomes the failure.
 */
package com.welritor.openkiwi.network

import com.welritor.openkiwi.data.preferences.UserPreferences
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Serializable
data class VolcanoApp(
    val appid: String,
    val token: String,
    val cluster: String = "volcano_tts",
)

@Serializable
data class VolcanoAudio(
    @SerialName("voice_type") val voiceType: String,
    val encoding: String = "mp3",
    @SerialName("speed_ratio") val speedRatio: Double = 1.0,
)

@Serializable
data class VolcanoTTSPayload(
    val reqid: String,
    val text: String,
    val operation: String = "query",
)

/** One hit of a web search. */
data class SearchResult(val title: String, val url: String, val snippet: String)

/** The Feishu app credentials. */
data class FeishuConfig(val appId: String, val appSecret: String)

/** Talks to the Feishu open platform at the base URL of the settings. */
class FeishuApiClient(private val prefs: UserPreferences) {
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun authenticate(config: FeishuConfig): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            // The base URL comes from the settings on each call, with trailing slashes trimmed
            // before the fixed token path is added.
            val url = prefs.feishuBaseUrl.first().trimEnd('/') + "/open-apis/auth/v3/tenant_access_token/internal"
            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.connectTimeout = 15_000
                conn.readTimeout = 15_000
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                val body = buildJsonObject { put("app_id", config.appId); put("app_secret", config.appSecret) }
                conn.outputStream.use { it.write(body.toString().toByteArray()) }
                val status = conn.responseCode
                // On a status of 400 or more the body is read from the error stream. If that
                // stream is null, `text` is null and gets parsed as "".
                val text = (if (status < 400) conn.inputStream else conn.errorStream)?.bufferedReader()?.use { it.readText() }
                // A body that does not parse becomes code -1 with "HTTP <status>"; for example, a
                // 502 HTML page ends up as IOException("HTTP 502").
                val reply = runCatching { json.decodeFromString(FeishuTokenResponse.serializer(), text.orEmpty()) }
                    .getOrElse { FeishuTokenResponse(-1, "HTTP $status") }
                if (reply.code != 0 || status !in 200..299 || reply.tenantAccessToken.isEmpty()) {
                    throw IOException(reply.msg.ifBlank { "HTTP $status" })
                }
                reply.tenantAccessToken
            } finally {
                // The connection is disconnected in `finally`, so this happens on success and on
                // every thrown failure.
                conn.disconnect()
            }
        }
    }
}
