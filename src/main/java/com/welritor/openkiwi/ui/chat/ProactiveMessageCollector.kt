/*
 * Routes a proactive message by session. A message for the open session re-observes that session's
 * messages. A message for another session shows a short notice in the error field.
 */
package com.welritor.openkiwi.ui.chat

import com.welritor.openkiwi.core.agent.ProactiveMessage

import kotlinx.coroutines.flow.FlowCollector

internal class ProactiveMessageCollector(private val viewModel: ChatViewModel) : FlowCollector<ProactiveMessage> {
    override suspend fun emit(message: ProactiveMessage) {
        val current = viewModel._uiState.value.currentSessionId
        // A message with a null sessionId fails both checks and is dropped.
        if (message.sessionId != null && message.sessionId == current) {
            viewModel.observeMessages(current)
        } else if (message.sessionId != null) {
            // The notice holds the source name and at most 80 characters of content.
            viewModel._uiState.value = viewModel._uiState.value.copy(
                error = "[${message.sourceName}] ${message.content.take(80)}"
            )
        }
    }
}
