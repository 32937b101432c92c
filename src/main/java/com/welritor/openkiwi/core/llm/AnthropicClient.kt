/*
 * Sends chat requests to an Anthropic-style messages endpoint and maps the replies onto the shared
 * UnifiedChunk form. requestBody folds the chat into role turns of content blocks, lifts system
 * text into a top-level field, and sends tool results as user turns. A non-streamed reply becomes
 * one chunk through toChunk. A streamed reply is read as server-sent events: tool calls are keyed
 * by block index, text and thinking arrive as deltas, and usage and finish reason come in the
 * final message_delta.
 */
package com.welritor.openkiwi.core.llm

import com.welritor.openkiwi.core.model.ChatMessage
import com.welritor.openkiwi.core.model.ChatRole
import com.welritor.openkiwi.core.model.ModelConfig
import com.welritor.openkiwi.core.model.ToolSpec
import com.welritor.openkiwi.core.model.Usage
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** Talks to an Anthropic-style messages endpoint and turns its replies into [UnifiedChunk]s. */
class AnthropicClient {

    fun chat(
        config: ModelConfig,
        messages: List<ChatMessage>,
        tools: List<ToolSpec>,
        stream: Boolean,
    ): Flow<UnifiedChunk> {
        val headers = mutableMapOf("anthropic-version" to "2023-06-01")
        // A blank key sends no key header at all.
        if (config.apiKey.isNotBlank()) headers["x-api-key"] = config.apiKey
        val body = requestBody(config, messages, tools, stream).toString()
        return postJson(config, config.apiBaseUrl.trimEnd('/') + "/messages", headers, body) { reader ->
            if (!stream) return@postJson emit(toChunk(LlmJson.parseToJsonElement(reader.readText()).jsonObject))
            // Input tokens arrive in message_start but output tokens only in message_delta, so the
            // input count is held across events to build the total.
            var inputTokens = 0
            reader.forEachSseData { data ->
                val event = LlmJson.parseToJsonElement(data).jsonObject
                // The block index ties each input_json_delta to the tool_use block started at the
                // same index, so callers can join argument fragments per call.
                val index = event.int("index") ?: 0
                val delta = event.obj("delta")
                when (event.str("type")) {
                    "message_start" -> inputTokens = event.obj("message")?.obj("usage")?.int("input_tokens") ?: 0
                    "content_block_start" -> event.obj("content_block")?.takeIf { it.str("type") == "tool_use" }?.let {
                        // Only the start of a tool_use block carries the id and name; later deltas
                        // for that block carry only argument text.
                        val call = UnifiedToolCallDelta(index, it.str("id").orEmpty(), it.str("name").orEmpty())
                        emit(UnifiedChunk(toolCalls = listOf(call)))
                    }
                    "content_block_delta" -> when (delta?.str("type")) {
                        "text_delta" -> emit(UnifiedChunk(contentDelta = delta.str("text").orEmpty()))
                        "thinking_delta" -> emit(UnifiedChunk(reasoningDelta = delta.str("thinking").orEmpty()))
                        "input_json_delta" -> emit(UnifiedChunk(toolCalls = listOf(
                            UnifiedToolCallDelta(index, argumentsDelta = delta.str("partial_json").orEmpty()))))
                    }
                    "message_delta" -> {
                        val usage = event.obj("usage")
                        // An input count in message_delta replaces the one from the start. For
                        // example, input 12 and output 30 give a total of 42.
                        inputTokens = usage?.int("input_tokens") ?: inputTokens
                        emit(UnifiedChunk(
                            finishReason = delta?.str("stop_reason")?.let(::finishReason),
                            usage = usage?.int("output_tokens")?.let { Usage(inputTokens, it, inputTokens + it) },
                        ))
                    }
                    "error" -> throw LlmException(200, event["error"]?.toString() ?: data)
                }
            }
        }
    }

    private fun requestBody(
        config: ModelConfig,
        messages: List<ChatMessage>,
        tools: List<ToolSpec>,
        stream: Boolean,
    ): JsonObject {
        // Consecutive messages with the same role are merged into one turn, because the endpoint
        // expects user and assistant turns to alternate. Tool results count as user, so a user
        // message that follows tool results joins their turn.
        val turns = mutableListOf<Pair<String, MutableList<JsonObject>>>()
        for (m in messages) {
            val role = when (m.role) {
                // System messages and messages without a role are left out of the turns; system
                // text is gathered separately below.
                ChatRole.SYSTEM, null -> continue
                ChatRole.ASSISTANT -> "assistant"
                ChatRole.USER, ChatRole.TOOL -> "user"
            }
            val blocks = blocksOf(m, config.supportsVision)
            // A message with no blocks, such as blank text with no tool calls, adds no turn.
            if (blocks.isEmpty()) continue
            val last = turns.lastOrNull()
            if (last?.first == role) last.second += blocks else turns += role to blocks.toMutableList()
        }
        val system = messages.filter { it.role == ChatRole.SYSTEM }.mapNotNull { it.content?.ifBlank { null } }
        return buildJsonObject {
            put("model", config.modelName)
            put("max_tokens", config.maxTokens)
            if (system.isNotEmpty()) put("system", system.joinToString("\n\n"))
            putJsonArray("messages") {
                turns.forEach { (role, blocks) ->
                    addJsonObject { put("role", role); put("content", JsonArray(blocks)) }
                }
            }
            put("temperature", config.temperature)
            if (config.topP != 1.0) put("top_p", config.topP)
            // Tools are sent only when the model supports them, with each function's parameters
            // schema sent as input_schema.
            if (config.supportsTools && tools.isNotEmpty()) putJsonArray("tools") {
                tools.forEach {
                    addJsonObject {
                        put("name", it.function.name)
                        put("description", it.function.description)
                        put("input_schema", it.function.parameters)
                    }
                }
            }
            put("stream", stream)
        }
    }

    private fun blocksOf(m: ChatMessage, vision: Boolean): List<JsonObject> = buildList {
        if (m.role == ChatRole.TOOL) {
            // A tool message becomes a single tool_result block tied to its call id; any image or
            // tool calls on it are not sent.
            return listOf(block("tool_result") {
                put("tool_use_id", m.toolCallId.orEmpty())
                put("content", m.content.orEmpty())
            })
        }
        val image = m.imageBase64
        // Images are sent only on user messages, only when the model supports vision, and always
        // labelled as JPEG.
        if (m.role == ChatRole.USER && vision && image != null) add(block("image") {
            putJsonObject("source") { put("type", "base64"); put("media_type", "image/jpeg"); put("data", image) }
        })
        m.content?.takeIf { it.isNotBlank() }?.let { add(block("text") { put("text", it) }) }
        m.toolCalls?.forEach { call ->
            val input = runCatching { LlmJson.parseToJsonElement(call.function.arguments).jsonObject }.getOrNull()
            add(block("tool_use") {
                put("id", call.id)
                put("name", call.function.name)
                put("input", input ?: JsonObject(emptyMap()))
            })
        }
    }

    private fun block(type: String, fill: JsonObjectBuilder.() -> Unit) =
        buildJsonObject { put("type", type); fill() }

    private fun toChunk(reply: JsonObject): UnifiedChunk {
        val blocks = (reply["content"] as? JsonArray).orEmpty().filterIsInstance<JsonObject>()
        // Concatenates the same-named field across all blocks of the given type. It returns null
        // when the result is empty, so empty fields stay absent from the chunk.
        fun joined(type: String) =
            blocks.filter { it.str("type") == type }.joinToString("") { it.str(type).orEmpty() }.ifEmpty { null }
        // Tool calls are numbered by their order among tool_use blocks, with the whole input sent
        // as one arguments string.
        val calls = blocks.filter { it.str("type") == "tool_use" }.mapIndexed { i, b ->
            val input = (b["input"] ?: JsonObject(emptyMap())).toString()
            UnifiedToolCallDelta(i, b.str("id").orEmpty(), b.str("name").orEmpty(), input)
        }
        val usage = reply.obj("usage")?.let {
            val input = it.int("input_tokens") ?: 0
            val output = it.int("output_tokens") ?: 0
            Usage(input, output, input + output)
        }
        val finish = reply.str("stop_reason")?.let(::finishReason)
        return UnifiedChunk(joined("thinking"), joined("text"), calls.ifEmpty { null }, finish, usage)
    }

    /**
     * Maps the stop reason onto the values used elsewhere: tool_use becomes tool_calls, and every
     * other reason becomes stop.
     */
    private fun finishReason(stopReason: String) = if (stopReason == "tool_use") "tool_calls" else "stop"

    private fun JsonObject.obj(key: String) = this[key] as? JsonObject
    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.int(key: String) = (this[key] as? JsonPrimitive)?.intOrNull
}
