/*
 * Gives the agent a tool that overwrites a shared canvas state flow with new content, which
 * whoever collects that flow then shows.
 */
package com.welritor.openkiwi.core.canvas

import com.welritor.openkiwi.core.tool.AgentTool
import com.welritor.openkiwi.core.tool.ToolResult
import com.welritor.openkiwi.core.tool.stringParams
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** What the agent put on the canvas; [format] is "text", "markdown" or "html". */
data class CanvasContent(val content: String, val format: String)

const val CANVAS_DONE = "已放到画布上"

/** Lets the agent put content on the canvas, replacing what was there. */
class CanvasTool(private val canvas: MutableStateFlow<CanvasContent?>) : AgentTool {
    override val name = "canvas"
    override val description = "把内容放到画布上给用户看（替换原有内容）"
    override val parameters = stringParams(
        "content" to "要显示的内容",
        "format" to "text、markdown（默认）或 html",
        required = listOf("content"),
    )

    override suspend fun execute(args: JsonObject, sessionId: String, output: FlowCollector<String>): ToolResult {
        val content = args["content"]?.jsonPrimitive?.contentOrNull ?: return ToolResult(false, "缺少 content")
        val format = args["format"]?.jsonPrimitive?.contentOrNull ?: "markdown"
        // The format is markdown when absent. Any value other than the three listed is refused
        // before the canvas is touched, so for example "pdf" leaves the old content in place.
        if (format !in listOf("text", "markdown", "html")) return ToolResult(false, "不支持的格式：$format")
        // Assigning the value replaces earlier content outright. A StateFlow notifies collectors
        // only when the new value differs, so setting identical content twice raises no update.
        canvas.value = CanvasContent(content, format)
        return ToolResult(true, CANVAS_DONE)
    }
}
