/*
 * Two AgentTools expose MemoryManager to the model. save_memory stores its content argument under
 * the calling session. search_memory returns up to ten matches as dash-prefixed lines. Each reads
 * one string argument, and a missing one gives a failed ToolResult instead of an exception.
 */
package com.welritor.openkiwi.core.memory

import com.welritor.openkiwi.core.tool.AgentTool
import com.welritor.openkiwi.core.tool.ToolResult
import com.welritor.openkiwi.core.tool.stringParams
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Lets the agent remember a fact for later turns. */
class SaveMemoryTool(private val memoryManager: MemoryManager) : AgentTool {
    override val name = "save_memory"
    override val description = "记住一条关于用户或任务的信息，供以后的对话使用"
    override val parameters = stringParams("content" to "要记住的内容")

    override suspend fun execute(args: JsonObject, sessionId: String, output: FlowCollector<String>): ToolResult {
        // Blank content is refused like missing content. The reply carries the generated id and
        // the trimmed text.
        val content = args["content"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
            ?: return ToolResult(false, "缺少 content")
        val entry = memoryManager.saveMemory(content, sessionId)
        return ToolResult(true, "已记住（#${entry.id}）：${entry.content}")
    }
}

/** Lets the agent look up what it remembered. */
class SearchMemoryTool(private val memoryManager: MemoryManager) : AgentTool {
    override val name = "search_memory"
    override val description = "按关键词搜索已记住的信息"
    override val parameters = stringParams("query" to "搜索词")

    override suspend fun execute(args: JsonObject, sessionId: String, output: FlowCollector<String>): ToolResult {
        val query = args["query"]?.jsonPrimitive?.contentOrNull ?: return ToolResult(false, "缺少 query")
        // The session id lets this session's memories win ties. A query with no words finds
        // nothing and still succeeds, with the no-hits text.
        val hits = memoryManager.searchMemories(query, 10, sessionId)
        return ToolResult(true, if (hits.isEmpty()) "没有相关记忆" else hits.joinToString("\n") { "- ${it.content}" })
    }
}
