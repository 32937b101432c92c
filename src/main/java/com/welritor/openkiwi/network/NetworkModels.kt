package com.welritor.openkiwi.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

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

/** Talks to the Feishu open platform. */
class FeishuApiClient {
    suspend fun authenticate(config: FeishuConfig): Result<String> =
        TODO("Settings: appearance, agent behaviour, data, token usage and Feishu")
}
