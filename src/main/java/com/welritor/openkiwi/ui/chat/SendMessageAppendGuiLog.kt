/*
 * Forwards a session's GUI agent log snapshot and turn start time to the chat repository.
 */
package com.welritor.openkiwi.ui.chat

suspend fun ChatViewModel.appendGuiAgentLog(sessionId: String, guiLogSnapshot: String, turnStartMs: Long) {
    chatRepository.appendGuiAgentThinkingLog(sessionId, guiLogSnapshot, turnStartMs)
}
