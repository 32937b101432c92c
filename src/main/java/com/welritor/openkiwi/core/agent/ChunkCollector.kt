package com.welritor.openkiwi.core.agent

import com.welritor.openkiwi.core.llm.UnifiedChunk
import com.welritor.openkiwi.core.model.ModelConfig
import com.welritor.openkiwi.core.model.TokenTracker
import com.welritor.openkiwi.core.model.Usage

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects and accumulates individual chunk data from a UnifiedChunk stream:
 * - Thinking/reasoning content deltas (wrapped with §T§ marker)
 * - Text content deltas
 * - Tool call deltas (partial id, name, arguments, indexed)
 * - Finish reason
 * - Usage statistics (token tracking)
 * Also performs the actual token tracking side-effect inline.
 */
internal class ChunkCollector(
    private val toolCallsDetected: Ref.BooleanRef,
    private val thinkingContent: StringBuilder,
    private val globalThinkingContent: StringBuilder,
    private val emitted: MutableList<String>,
    private val fullContent: StringBuilder,
    private val globalFullContent: StringBuilder,
    private val accToolCalls: MutableMap<Int, Acc>,
    private val config: ModelConfig,
    private val sessionId: String
) : FlowCollector<UnifiedChunk> {

    override suspend fun emit(chunk: UnifiedChunk) {
        // Thinking / reasoning
        val reasoningDelta = chunk.reasoningDelta
        if (reasoningDelta != null) {
            thinkingContent.append(reasoningDelta)
            // The global copy is rebuilt from the full local buffer on every delta, so it always
            // matches thinkingContent.
            globalThinkingContent.clear().append(thinkingContent)
            // The §T§ prefix separates reasoning deltas from plain content deltas in the same
            // emitted list.
            emitted.add(THINKING_MARKER + reasoningDelta)
        }
        // Text content
        val contentDelta = chunk.contentDelta
        if (contentDelta != null) {
            fullContent.append(contentDelta)
            globalFullContent.clear().append(fullContent)
            emitted.add(contentDelta)
        }
        // Tool calls (partial)
        chunk.toolCalls?.forEach { tc ->
            toolCallsDetected.element = true
            // Deltas for one tool call share an index; the first delta for an index creates an
            // empty accumulator.
            val acc = accToolCalls.getOrPut(tc.index) { Acc("", "") }
            // Blank ids and names in later deltas never overwrite a value already received;
            // argument fragments are concatenated in arrival order.
            if (tc.id.isNotBlank()) acc.id = tc.id
            if (tc.name.isNotBlank()) acc.name = tc.name
            if (tc.argumentsDelta.isNotEmpty()) acc.args.append(tc.argumentsDelta)
        }
        // Finish reason
        if (chunk.finishReason == "tool_calls") {
            // A tool_calls finish reason sets the flag even when no tool-call delta arrived.
            toolCallsDetected.element = true
        }
        // Usage (token consumption)
        chunk.usage?.let { u ->
            TokenTracker.record(
                Usage(
                    promptTokens = u.promptTokens,
                    completionTokens = u.completionTokens,
                    totalTokens = u.totalTokens
                ),
                config.modelName, sessionId
            )
        }
    }
}
