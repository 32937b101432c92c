package com.welritor.openkiwi.ui.chat

import androidx.compose.runtime.Composable

/** The row shown while the agent has not answered yet, with the seconds waited. */
@Composable
fun ThinkingIndicator(waitingSeconds: Int) {
    TODO("Chat: send a message and see the agent's reply stream in, per session")
}

/** The reply being streamed, with its reasoning, GUI agent log, tool calls and phase. */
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
) {
    TODO("Chat: send a message and see the agent's reply stream in, per session")
}
