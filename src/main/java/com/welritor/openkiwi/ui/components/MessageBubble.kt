package com.welritor.openkiwi.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welritor.openkiwi.ui.chat.ChatScreenComposableSingletons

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
    val usedCanvas: Boolean = false,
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
    val isUser = message.role == "USER"
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalAlignment = if (isUser) Alignment.End else Alignment.Start,
    ) {
        if (message.thinking.isNotBlank()) {
            Text(
                message.thinking,
                Modifier.padding(bottom = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = if (isUser) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
            modifier = Modifier.widthIn(max = 320.dp),
        ) {
            Text(message.content, Modifier.padding(10.dp))
        }
        message.artifacts.forEach { artifact ->
            AssistChip(onClick = { onOpenArtifact(message) }, label = { Text(artifact.displayName) })
        }
        if (!message.isStreaming) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { onEditAsDraft(message) }, content = ChatScreenComposableSingletons.editIcon)
                onRetry?.let { retry -> TextButton(onClick = { retry(message) }) { Text("重试") } }
                onBranch?.let { branch -> TextButton(onClick = { branch(message) }) { Text("分支") } }
                if (message.artifacts.isNotEmpty()) TextButton(onClick = { onShareArtifact(message) }) { Text("分享") }
                if (message.usedCanvas) TextButton(onClick = onOpenCanvas) { Text("打开画布") }
            }
        }
    }
}
