package com.welritor.openkiwi.ui.chat

import com.welritor.openkiwi.core.gui.GuiAgent

/**
 * Stream GUI agent steps into [guiAgentLogBuilder] and the UI state as they arrive.
 */
suspend fun ChatViewModel.collectGuiProgress(guiAgentLogBuilder: StringBuilder) {
    // Suspends while collecting; every step appends to the caller's builder.
    GuiAgent.stepUpdates.collect(GuiProgressCollector(guiAgentLogBuilder, this))
}
