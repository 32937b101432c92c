package com.welritor.openkiwi.ui.components

import androidx.compose.runtime.Composable

/** A file that a tool made, as the chat shows it on its message. */
data class ArtifactUiModel(
    val id: String,
    val filePath: String,
    val displayName: String,
    val mimeType: String,
    val sizeBytes: Long,
)

/** One message as the chat shows it; role is "USER", "ASSISTANT" or "THINKING_INDICATOR". */
data class MessageUiModel(
    val id: String,
    val role: String,
    val content: String,
    val turnId: String? = null,
    val artifacts: List<ArtifactUiModel> = emptyList(),
    val isStreaming: Boolean = false,
    val thinking: String = "",
)

/** One chat message; retry and branch are offered on assistant messages only. */
@Composable
fun MessageBubble(
    message: MessageUiModel,
    onRetry: ((MessageUiModel) -> Unit)? = null,
    onBranch: ((MessageUiModel) -> Unit)? = null,
    onEditAsDraft: (MessageUiModel) -> Unit = {},
    onOpenArtifact: (MessageUiModel) -> Unit = {},
    onShareArtifact: (MessageUiModel) -> Unit = {},
    onOpenCanvas: () -> Unit = {},
) {
    TODO("Chat: send a message and see the agent's reply stream in, per session")
}
