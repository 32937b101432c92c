/*
 * A mutable buffer that collects one streamed tool call's id, name and arguments.
 */
package com.welritor.openkiwi.core.agent

data class ToolCallAccumulator(
    var id: String,
    var name: String,
    val arguments: StringBuilder = StringBuilder()
)
