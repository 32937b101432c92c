/*
 * Sends chat requests to an OpenAI-compatible chat completions endpoint and yields StreamChunk
 * values. A streamed reply is decoded chunk by chunk from server-sent events. A non-streamed reply
 * is decoded into the private Completion types, then reshaped by toChunk into a single chunk with
 * one choice, so callers handle both modes the same way.
 */
package com.welritor.openkiwi.core.llm

import com.welritor.openkiwi.core.model.ChatMessage
import com.welritor.openkiwi.core.model.ChatRole
import com.welritor.openkiwi.core.model.ModelConfig
import com.welritor.openkiwi.core.model.StreamChoice
import com.welritor.openkiwi.core.model.StreamChunk
import com.welritor.openkiwi.core.model.StreamDelta
import com.welritor.openkiwi.core.model.StreamToolCall
import com.welritor.openkiwi.core.model.ToolCall
import com.welritor.openkiwi.core.model.ToolSpec
import com.welritor.openkiwi.core.model.Usage
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** Talks to an OpenAI-compatible chat-completions endpoint. */
class OpenAiClient {

    fun chat(
        config: ModelConfig,
        messages: List<ChatMessage>,
        tools: List<ToolSpec>,
        stream: Boolean,
    ): Flow<StreamChunk> {
        val url = config.apiBaseUrl.trimEnd('/') + "/chat/completions"
        // The Bearer authorization header is sent only for a non-blank key.
        val headers = if (config.apiKey.isBlank()) emptyMap() else mapOf("Authorization" to "Bearer ${config.apiKey}")
        val body = requestBody(config, messages, tools, stream).toString()
        return postJson(config, url, headers, body) { reader ->
            if (!stream) {
                return@postJson emit(toChunk(LlmJson.decodeFromString(Completion.serializer(), reader.readText())))
            }
            reader.forEachSseData { data ->
                val obj = LlmJson.parseToJsonElement(data).jsonObject
                // An error object inside a 200 stream is raised as LlmException with status 200
                // instead of being decoded as a chunk.
                obj["error"]?.let { throw LlmException(200, it.toString()) }
                emit(LlmJson.decodeFromJsonElement(StreamChunk.serializer(), obj))
            }
        }
    }

    private fun requestBody(config: ModelConfig, messages: List<ChatMessage>, tools: List<ToolSpec>, stream: Boolean) =
        buildJsonObject {
            put("model", config.modelName)
            // Each message is encoded in its plain serialized form, except that user images are
            // rewritten into content parts.
            putJsonArray("messages") { messages.forEach { add(encode(it, config.supportsVision)) } }
            put("max_tokens", config.maxTokens)
            put("temperature", config.temperature)
            put("top_p", config.topP)
            put("frequency_penalty", config.frequencyPenalty)
            put("presence_penalty", config.presencePenalty)
            if (config.reasoningEffort.isNotBlank()) put("reasoning_effort", config.reasoningEffort)
            if (config.supportsTools && tools.isNotEmpty()) {
                put("tools", LlmJson.encodeToJsonElement(ListSerializer(ToolSpec.serializer()), tools))
            }
            put("stream", stream)
            // include_usage asks the server for a final chunk carrying token usage, which a stream
            // otherwise leaves out.
            if (stream) putJsonObject("stream_options") { put("include_usage", true) }
        }

    private fun encode(message: ChatMessage, vision: Boolean): JsonElement {
        val plain = LlmJson.encodeToJsonElement(ChatMessage.serializer(), message).jsonObject
        val image = message.imageBase64
        // Any message other than a user message with an image, sent to a vision model, goes out in
        // its plain serialized form.
        if (message.role != ChatRole.USER || image == null || !vision) return plain
        val parts = buildJsonArray {
            addJsonObject { put("type", "text"); put("text", message.content.orEmpty()) }
            addJsonObject {
                put("type", "image_url")
                // A value already in data-URL form is kept as is; bare base64 is prefixed as JPEG.
                putJsonObject("image_url") { put("url", if (image.startsWith("data:")) image else "data:image/jpeg;base64,$image") }
            }
        }
        // The content string of the plain form is replaced by the parts array, and all other
        // fields stay as serialized.
        return JsonObject(plain + ("content" to parts))
    }

    private fun toChunk(c: Completion): StreamChunk {
        // A reply with no choices becomes a chunk with no choices that still carries the id and
        // usage.
        val choice = c.choices.firstOrNull() ?: return StreamChunk(c.id, emptyList(), c.usage)
        val m = choice.message
        // Each tool call gets its list position as index, matching the indexed form of streamed
        // tool-call deltas.
        val calls = m?.toolCalls?.mapIndexed { i, t -> StreamToolCall(i, t.id, t.type, t.function) }
        // Only the first choice is used, and an empty tool-call list becomes null.
        val delta = StreamDelta("assistant", m?.content, m?.reasoningContent, calls?.takeIf { it.isNotEmpty() })
        return StreamChunk(c.id, listOf(StreamChoice(0, delta, choice.finishReason)), c.usage)
    }

    /**
     * Every field has a default, so missing keys in a reply decode instead of failing.
     */
    @Serializable
    private data class Completion(
        val id: String? = null,
        val choices: List<Choice> = emptyList(),
        val usage: Usage? = null,
    )

    @Serializable
    private data class Choice(
        val message: Message? = null,
        @SerialName("finish_reason") val finishReason: String? = null,
    )

    @Serializable
    private data class Message(
        val content: String? = null,
        @SerialName("reasoning_content") val reasoningContent: String? = null,
        @SerialName("tool_calls") val toolCalls: List<ToolCall>? = null,
    )
}
