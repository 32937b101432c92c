package com.welritor.openkiwi.core.agent

import com.welritor.openkiwi.core.tool.ToolArtifact

/**
 * Saves the partial streaming response (tool log, thinking, content and
 * pending artifacts) through the engine.
 */
internal class PartialResponseSaver(
    private val engine: AgentEngine,
    private val sessionId: String,
    private val globalToolLog: StringBuilder,
    private val globalThinkingContent: StringBuilder,
    private val globalFullContent: StringBuilder,
    private val pendingArtifacts: List<Pair<String, ToolArtifact>>
) {

    /**
     * The builders are passed as they are, so the engine gets whatever they hold at the moment of
     * the call.
     */
    suspend operator fun invoke() {
        engine.savePartialResponse(
            sessionId, globalToolLog,
            globalThinkingContent, globalFullContent,
            pendingArtifacts
        )
    }
}
