/*
 * Turns text into audio bytes through Volcano TTS, using the URL, app id and token from the
 * settings. It builds one request with a fixed voice, WAV encoding and a fresh UUID as the request
 * id, then POSTs it as JSON on the IO dispatcher. The reply is parsed whatever the HTTP status, so
 * a JSON error from the server is reported with its code and message. Unlike the search engine,
 * failures are thrown as `IOException` or decoding errors, not returned as a `Result`.
 */
package com.welritor.openkiwi.network

import android.util.Base64
import com.welritor.openkiwi.data.preferences.UserPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/** Volcano TTS at the URL and with the app id and token of the settings. */
class VolcanoTtsClient(private val prefs: UserPreferences) {
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun synthesize(text: String): ByteArray {
        // A blank URL throws before any network work.
        val url = prefs.ttsUrl.first().ifBlank { throw IOException("未设置语音合成地址") }
        val token = prefs.ttsToken.first()
        val request = VolcanoTTSRequest(
            VolcanoApp(prefs.ttsAppId.first(), token), VolcanoUser(),
            VolcanoAudio(voiceType = "BV001_streaming", encoding = "wav"), VolcanoTTSPayload(UUID.randomUUID().toString(), text),
        )
        val body = withContext(Dispatchers.IO) {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Authorization", "Bearer;$token")
            conn.outputStream.use { it.write(json.encodeToString(request).toByteArray()) }
            (if (conn.responseCode >= 400) conn.errorStream else conn.inputStream).use { it.readBytes().decodeToString() }
        }
        val response = json.decodeFromString<VolcanoTTSResponse>(body)
        if (response.code != 0) throw IOException("语音合成失败（${response.code}）：${response.message}")
        // The audio comes back Base64-encoded in `data`; it is decoded to raw bytes. A missing
        // `data` field throws.
        return Base64.decode(response.data ?: throw IOException("语音合成没有返回音频"), Base64.DEFAULT)
    }
}
