/*
 * Folds streamed chat chunks into reasoning, text and tool-call buffers, while forwarding
 * displayable pieces to a downstream string collector. Each chunk first updates usage, then reads
 * only its first choice: reasoning, content and tool-call fragments, in that order. The caller
 * supplies the shared Ref holders and the accumulator map, and reads them after the stream ends.
 */
package com.welritor.openkiwi.core.agent

import com.welritor.openkiwi.core.model.StreamChunk
import com.welritor.openkiwi.core.model.Usage
import com.welritor.openkiwi.util.VendorResponseSanitizer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class StreamChunkCollector(
    private val streamUsage: Ref.ObjectRef<Usage?>,
    private val toolCallsDetected: Ref.BooleanRef,
    private val thinkingContent: StringBuilder,
    private val globalThinkingContent: StringBuilder,
    private val collector: FlowCollector<String>,
    private val fullContent: StringBuilder,
    private val globalFullContent: StringBuilder,
    private val contentStreamScrubber: VendorResponseSanitizer.StreamScrubber,
    private val accumulatedToolCalls: MutableMap<Int, ToolCallAccumulator>
) : FlowCollector<StreamChunk> {

    override suspend fun emit(chunk: StreamChunk) {
        // A chunk without usage keeps the value seen earlier.
        streamUsage.element = chunk.usage ?: streamUsage.element

        // A chunk with no choices ends here, after its usage is kept.
        val choice = chunk.choices.firstOrNull() ?: return
        val deltaMsg = choice.delta

        if (deltaMsg?.reasoningContent != null) {
            thinkingContent.append(deltaMsg.reasoningContent)
            // The shared buffer is replaced, not appended to, so it always equals this reply's
            // reasoning so far.
            globalThinkingContent.clear()
            globalThinkingContent.append(thinkingContent)
            collector.emit(THINKING_MARKER + deltaMsg.reasoningContent)
        }

        if (deltaMsg?.content != null) {
            fullContent.append(deltaMsg.content)
            globalFullContent.clear()
            globalFullContent.append(fullContent)
            // The scrubber is given the whole buffer and returns the text to show now; an empty
            // result emits nothing.
            val delta = contentStreamScrubber.deltaForCurrentBuffer(fullContent)
            if (delta.isNotEmpty()) {
                collector.emit(delta)
            }
        }

        if (deltaMsg?.toolCalls != null) {
            for (tc in deltaMsg.toolCalls) {
                toolCallsDetected.element = true
                // Fragments merge by index: blank ids or names never overwrite, and argument
                // pieces concatenate, e.g. {"q": then "x"} become {"q":"x"}.
                val entry = accumulatedToolCalls.getOrPut(tc.index) { ToolCallAccumulator(id = "", name = "") }
                if (tc.id.isNotBlank()) entry.id = tc.id
                if (tc.function.name.isNotBlank()) entry.name = tc.function.name
                if (tc.function.arguments.isNotEmpty()) entry.arguments.append(tc.function.arguments)
            }
        }

        // This flag is set even when the finish reason arrives without any fragments.
        if (chunk.choices.firstOrNull()?.finishReason == "tool_calls") {
            toolCallsDetected.element = true
        }
    }

}
