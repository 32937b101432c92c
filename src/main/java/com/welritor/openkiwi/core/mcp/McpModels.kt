package com.welritor.openkiwi.core.mcp

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

enum class TransportType { HTTP, STDIO }

enum class ConnectionStatus { DISCONNECTED, CONNECTING, CONNECTED, ERROR }

/** An MCP server the user added: an HTTP url or a command that speaks over stdin/stdout. */
data class McpServerConfig(
    val id: String = "",
    val name: String,
    val transportType: TransportType = TransportType.HTTP,
    val url: String = "",
    val command: String = "",
    val isEnabled: Boolean = true,
)

data class McpServerState(
    val status: ConnectionStatus = ConnectionStatus.DISCONNECTED,
    val toolCount: Int = 0,
    val error: String? = null,
)

/** Connects to the MCP servers and keeps their state and tools. */
class McpManager {
    private val _serverStates = MutableStateFlow<Map<String, McpServerState>>(emptyMap())
    val serverStates: StateFlow<Map<String, McpServerState>> = _serverStates

    fun connectServer(config: McpServerConfig): Unit =
        TODO("Agent tools: built-in and custom tools, MCP servers, web search; the Tools and MCP screens")

    fun disconnectServer(id: String): Unit =
        TODO("Agent tools: built-in and custom tools, MCP servers, web search; the Tools and MCP screens")
}
