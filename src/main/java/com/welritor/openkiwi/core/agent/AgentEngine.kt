package com.welritor.openkiwi.core.agent

import com.welritor.openkiwi.core.memory.MemoryManager
import com.welritor.openkiwi.core.model.ChatMessage
import com.welritor.openkiwi.core.model.ModelConfig
import com.welritor.openkiwi.core.model.ToolSpec
import com.welritor.openkiwi.core.tool.ToolArtifact

/**
 * Reasoning deltas go out as this prefix plus the text.
 */
const val THINKING_MARKER = "§T§" // prefix for thinking/reasoning content in streaming output

/**
 * Runs one turn of the agent: builds the request, streams the model's reply, runs the tool calls
 * that come back and saves the turn.
 */
class AgentEngine(
    internal val memoryManager: MemoryManager,
) {
    internal fun resolveAllToolSpecs(
        config: ModelConfig,
        userMessage: String,
        messages: MutableList<ChatMessage>,
        parasiticOn: Boolean,
    ): List<ToolSpec> = TODO("Agent tools: built-in and custom tools, MCP servers, web search; the Tools and MCP screens")

    suspend fun savePartialResponse(
        sessionId: String,
        globalToolLog: StringBuilder,
        globalThinkingContent: StringBuilder,
        globalFullContent: StringBuilder,
        pendingArtifacts: List<Pair<String, ToolArtifact>>,
    ): Unit = TODO("Chat: send a message and see the agent's reply stream in, per session")
}
