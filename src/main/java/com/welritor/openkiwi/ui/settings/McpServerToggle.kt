/*
 * Enables or disables a server: each call launches a coroutine that stores the new enabled flag
 * first, then connects or disconnects the server to match.
 */
package com.welritor.openkiwi.ui.settings

import com.welritor.openkiwi.core.mcp.McpManager
import com.welritor.openkiwi.core.mcp.McpServerConfig
import com.welritor.openkiwi.data.repository.McpServerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class McpServerToggle(
    private val scope: CoroutineScope,
    private val repository: McpServerRepository,
    private val config: McpServerConfig,
    private val manager: McpManager,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        scope.launch {
            repository.toggleEnabled(config.id, enabled)
            if (enabled) {
                // Connects with the config captured at construction, so its isEnabled field may
                // still hold the old value.
                manager.connectServer(config)
            } else {
                manager.disconnectServer(config.id)
            }
        }
    }
}
