/*
 * Offers WebSearchEngine to the agent as the web_search tool. It turns the engine's Result into
 * numbered title, link and snippet entries, or into a failure message.
 */
package com.welritor.openkiwi.core.tool

import com.welritor.openkiwi.network.WebSearchEngine
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Searches the web; offered when the model config includes web search. */
class WebSearchTool(private val engine: WebSearchEngine) : AgentTool {
    override val name = NAME
    override val description = "在网上搜索，返回标题、链接和摘要"
    override val parameters = stringParams("query" to "搜索词")

    override suspend fun execute(args: JsonObject, sessionId: String, output: FlowCollector<String>): ToolResult {
        val query = args["query"]?.jsonPrimitive?.contentOrNull ?: return ToolResult(false, "缺少 query")
        // An empty hit list still counts as success, with a no-results message. A failure carries
        // the exception's message.
        return engine.search(query, 5).fold(
            onSuccess = { hits ->
                ToolResult(true, if (hits.isEmpty()) "没有结果" else hits.mapIndexed { i, r -> "${i + 1}. ${r.title} — ${r.url}\n${r.snippet}" }.joinToString("\n"))
            },
            onFailure = { ToolResult(false, "搜索失败：${it.message}") },
        )
    }

    companion object {
        /**
         * Lets other code refer to the tool's name without an instance.
         */
        const val NAME = "web_search"
    }
}
