package com.welritor.openkiwi.data.repository

import com.welritor.openkiwi.core.mcp.McpServerConfig

/** The saved MCP server configs. */
class McpServerRepository {
    suspend fun saveConfig(config: McpServerConfig): String =
        TODO("Agent tools: built-in and custom tools, MCP servers, web search; the Tools and MCP screens")

    suspend fun toggleEnabled(id: String, enabled: Boolean): Unit =
        TODO("Agent tools: built-in and custom tools, MCP servers, web search; the Tools and MCP screens")

    suspend fun deleteConfig(id: String): Unit =
        TODO("Agent tools: built-in and custom tools, MCP servers, web search; the Tools and MCP screens")
}
