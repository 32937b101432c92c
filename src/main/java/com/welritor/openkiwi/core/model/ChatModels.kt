package com.welritor.openkiwi.core.model

import com.welritor.openkiwi.core.tool.ToolArtifact
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject

/** Who wrote a message; the serial names are the chat-completions roles. */
@Serializable
enum class ChatRole {
    @SerialName("system") SYSTEM,
    @SerialName("user") USER,
    @SerialName("assistant") ASSISTANT,
    @SerialName("tool") TOOL,
}

/** One message of a conversation, as sent to the model and as kept in a session. */
@Serializable
data class ChatMessage(
    val role: ChatRole? = null,
    val content: String? = null,
    @SerialName("tool_calls") val toolCalls: List<ToolCall>? = null,
    @SerialName("tool_call_id") val toolCallId: String? = null,
    @Transient val messageId: String = "",
    @Transient val turnId: String? = null,
    @Transient val artifacts: List<ToolArtifact> = emptyList(),
    @Transient val imageBase64: String? = null,
)

@Serializable
data class FunctionCall(val name: String = "", val arguments: String = "")

/** A complete tool call of an assistant message. */
@Serializable
data class ToolCall(val id: String, val type: String = "function", val function: FunctionCall)

@Serializable
data class FunctionSpec(val name: String, val description: String, val parameters: JsonObject)

/** A tool offered to the model, in the chat-completions form. */
@Serializable
data class ToolSpec(val type: String = "function", val function: FunctionSpec)

@Serializable
data class Usage(
    @SerialName("prompt_tokens") val promptTokens: Int = 0,
    @SerialName("completion_tokens") val completionTokens: Int = 0,
    @SerialName("total_tokens") val totalTokens: Int = 0,
)

/** One server-sent event of a streamed chat-completions reply. */
@Serializable
data class StreamChunk(
    val id: String? = null,
    val choices: List<StreamChoice> = emptyList(),
    val usage: Usage? = null,
)

@Serializable
data class StreamChoice(
    val index: Int = 0,
    val delta: StreamDelta? = null,
    @SerialName("finish_reason") val finishReason: String? = null,
)

@Serializable
data class StreamDelta(
    val role: String? = null,
    val content: String? = null,
    @SerialName("reasoning_content") val reasoningContent: String? = null,
    @SerialName("tool_calls") val toolCalls: List<StreamToolCall>? = null,
)

/** A fragment of a tool call; fragments of one call share [index]. */
@Serializable
data class StreamToolCall(
    val index: Int = 0,
    val id: String = "",
    val type: String? = null,
    val function: FunctionCall = FunctionCall(),
)
