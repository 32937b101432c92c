package com.welritor.openkiwi.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/** The row shown while the agent has not answered yet, with the seconds waited. */
@Composable
fun ThinkingIndicator(waitingSeconds: Int) {
    Text(
        "思考中… ${waitingSeconds}s",
        Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** The reply being streamed: phase, reasoning apart from the text, GUI agent log and tool calls with their status. */
@Composable
fun StreamingMessageWithToolCalls(
    content: String,
    thinking: String,
    guiAgentLog: String,
    toolCalls: List<ToolCallInfo>,
    agentPhaseLabel: String,
    agentIterationCount: Int,
    onUseStreamingAsDraft: (String) -> Unit,
    onStopGeneration: () -> Unit,
    isProcessing: Boolean,
    showDevWorkspace: Boolean,
    onOpenCanvas: () -> Unit,
    toolOutput: String,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        if (agentPhaseLabel.isNotBlank()) {
            val round = if (agentIterationCount > 0) "第 $agentIterationCount 轮 · " else ""
            Text(round + agentPhaseLabel, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
        }
        if (thinking.isNotBlank()) {
            Surface(shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
                Text("思考：$thinking", Modifier.padding(8.dp), style = MaterialTheme.typography.bodySmall)
            }
        }
        if (guiAgentLog.isNotBlank()) {
            Text(guiAgentLog, style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace))
        }
        toolCalls.forEach { call ->
            val mark = when (call.status) {
                "running" -> "…"
                "success" -> "✓"
                else -> "✗"
            }
            Text("$mark ${call.name} ${call.args?.toString()?.take(80) ?: ""}", style = MaterialTheme.typography.bodySmall)
        }
        if (toolOutput.isNotBlank()) TerminalTextContent(toolOutput.trimEnd()).invoke()
        if (content.isNotBlank()) Text(content, Modifier.padding(vertical = 4.dp))
        Row {
            if (content.isNotBlank()) {
                TextButton(onClick = { onUseStreamingAsDraft(content) }, content = ChatScreenComposableSingletons.useAsDraftLabel)
            }
            if (isProcessing) TextButton(onClick = onStopGeneration, content = ChatScreenComposableSingletons.stopLabel)
        }
    }
}
