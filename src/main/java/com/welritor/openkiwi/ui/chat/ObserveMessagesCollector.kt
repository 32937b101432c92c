/*
 * Rebuilds the chat message UI list in the view model's state from each emitted history list,
 * replacing the whole list each time. Tool rows are read only to find the turns in which the
 * canvas finished. Only user and assistant rows become UI items, and assistant rows from those
 * turns are flagged.
 */
package com.welritor.openkiwi.ui.chat

import com.welritor.openkiwi.core.canvas.CANVAS_DONE
import com.welritor.openkiwi.core.model.ChatMessage
import com.welritor.openkiwi.core.model.ChatRole
import com.welritor.openkiwi.ui.components.ArtifactUiModel
import com.welritor.openkiwi.ui.components.MessageUiModel

import kotlinx.coroutines.flow.FlowCollector

/**
 * 消息列表的 Flow 收集回调，只保留用户与助手消息。
 */
internal class ObserveMessagesCollector(private val viewModel: ChatViewModel) : FlowCollector<List<ChatMessage>> {
    override suspend fun emit(chat: List<ChatMessage>) {
            // Only user and assistant rows reach the UI; all other roles are dropped.
            // Turns in which the canvas tool worked
            val canvasTurns = chat.filter { it.role == ChatRole.TOOL && it.content == CANVAS_DONE }.mapNotNull { it.turnId }
            val filtered = chat.filter { it.role == ChatRole.USER || it.role == ChatRole.ASSISTANT }
            // copy keeps every other state field and swaps in only the rebuilt message list.
            viewModel._uiState.value = viewModel._uiState.value.copy(
                messages = filtered.map {
                    MessageUiModel(
                        id = it.messageId,
                        role = (it.role ?: ChatRole.ASSISTANT).name,
                        content = it.content ?: "",
                        turnId = it.turnId,
                        usedCanvas = it.role == ChatRole.ASSISTANT && it.turnId in canvasTurns,
                        artifacts = it.artifacts.map { a ->
                            ArtifactUiModel(
                                id = a.id,
                                filePath = a.filePath,
                                displayName = a.displayName,
                                mimeType = a.mimeType,
                                sizeBytes = a.sizeBytes,
                            )
                        },
                    )
                },
            )
    }
}
