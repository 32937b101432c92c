/*
 * Deletes a server in the background: each call launches a coroutine in scope that first
 * disconnects the server, then removes its stored config, both by config.id.
 */
package com.welritor.openkiwi.ui.settings

import com.welritor.openkiwi.core.mcp.McpManager
import com.welritor.openkiwi.core.mcp.McpServerConfig
import com.welritor.openkiwi.data.repository.McpServerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class McpServerDelete(
    private val scope: CoroutineScope,
    private val manager: McpManager,
    private val config: McpServerConfig,
    private val repository: McpServerRepository,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            manager.disconnectServer(config.id)
            repository.deleteConfig(config.id)
        }
    }
}
