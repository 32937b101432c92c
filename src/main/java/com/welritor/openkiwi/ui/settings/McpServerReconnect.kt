/*
 * Reconnects a server by disconnecting it by id, then connecting again with the same config,
 * called directly without launching a coroutine.
 */
package com.welritor.openkiwi.ui.settings

import com.welritor.openkiwi.core.mcp.McpManager
import com.welritor.openkiwi.core.mcp.McpServerConfig

internal class McpServerReconnect(
    private val manager: McpManager,
    private val config: McpServerConfig,
) : () -> Unit {
    override fun invoke() {
        manager.disconnectServer(config.id)
        manager.connectServer(config)
    }
}
