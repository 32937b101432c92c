package com.welritor.openkiwi.core.agent

import com.welritor.openkiwi.core.model.ToolCall

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards streamed tool-output chunks to the downstream collector while
 * accumulating them into [streamOutput]. The emitted string uses the
 * "[stream:toolName]" prefix convention.
 */
internal class StreamEmitter(
    private val streamOutput: StringBuilder,
    private val downstream: FlowCollector<String>,
    private val tc: ToolCall
) : FlowCollector<String> {

    /**
     * Appending first means the accumulated output keeps a chunk even if the downstream emit
     * throws.
     */
    override suspend fun emit(value: String) {
        streamOutput.append(value)
        downstream.emit("[stream:${tc.function.name}]$value")
    }
}
