package com.welritor.openkiwi.core.mcp

import androidx.room.Entity
import androidx.room.PrimaryKey

enum class TransportType { HTTP, STDIO }

enum class ConnectionStatus { DISCONNECTED, CONNECTING, CONNECTED, ERROR }

/** An MCP server the user added: an HTTP url or a command that speaks over stdin/stdout. */
@Entity(tableName = "mcp_servers")
data class McpServerConfig(
    @PrimaryKey val id: String = "",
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
