/*
 * Renders one MCP server row of a lazy list. It looks up the server's live state by id, defaults
 * to disconnected with zero tools when no entry exists, and hands the result to McpServerCard with
 * remembered toggle, reconnect and delete handlers.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.welritor.openkiwi.core.mcp.ConnectionStatus
import com.welritor.openkiwi.core.mcp.McpManager
import com.welritor.openkiwi.core.mcp.McpServerConfig
import com.welritor.openkiwi.core.mcp.McpServerState
import com.welritor.openkiwi.data.repository.McpServerRepository
import kotlinx.coroutines.CoroutineScope

class McpServerItemContent(
    private val items: List<McpServerConfig>,
    private val coroutineScope: CoroutineScope,
    private val mcpServerRepository: McpServerRepository,
    private val mcpManager: McpManager,
    private val serverStatesDelegate: State<Map<String, McpServerState>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; an out-of-range index throws.
        val server = items[index]
        // Reading value during composition subscribes this row to the whole map, so any server's
        // state change recomposes it.
        val serverStates = serverStatesDelegate.value
        val serverState = serverStates[server.id]
        val serverStatus = serverState?.status ?: ConnectionStatus.DISCONNECTED
        val toolCount = serverState?.toolCount ?: 0
        val errorMessage = serverState?.error
        // Keying on server rebuilds the handler when the config object changes, so a stale config
        // isn't captured.
        val onToggle = remember(coroutineScope, mcpServerRepository, server, mcpManager) {
            McpServerToggle(coroutineScope, mcpServerRepository, server, mcpManager)
        }
        val onRetry = remember(mcpManager, server) {
            McpServerReconnect(mcpManager, server)
        }
        val onDelete = remember(coroutineScope, mcpManager, server, mcpServerRepository) {
            McpServerDelete(coroutineScope, mcpManager, server, mcpServerRepository)
        }
        McpServerCard(
            config = server,
            status = serverStatus,
            toolCount = toolCount,
            errorMessage = errorMessage,
            onToggle = onToggle,
            onRetry = onRetry,
            onDelete = onDelete
        )
    }
}
