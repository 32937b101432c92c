/*
 * Formats each non-final GUI agent step as a block appended to a shared log builder, then
 * publishes the whole accumulated log to the UI state.
 */
package com.welritor.openkiwi.ui.chat

import com.welritor.openkiwi.core.gui.GuiAgent

import kotlinx.coroutines.flow.FlowCollector

internal class GuiProgressCollector(
    private val guiAgentLogBuilder: StringBuilder,
    private val model: ChatViewModel,
) : FlowCollector<GuiAgent.StepUpdate> {
    override suspend fun emit(value: GuiAgent.StepUpdate) {
        // Final (done) updates add no block and leave the UI state untouched.
        if (value.done) return
        guiAgentLogBuilder.appendLine("── 步骤 ${value.step} ──")
        if (value.thinking.isNotBlank()) {
            guiAgentLogBuilder.appendLine(value.thinking.trim())
        }
        guiAgentLogBuilder.appendLine("▶ ${value.action}")
        guiAgentLogBuilder.appendLine()
        model._uiState.value = model._uiState.value.copy(
            guiAgentLog = guiAgentLogBuilder.toString(),
        )
    }
}
