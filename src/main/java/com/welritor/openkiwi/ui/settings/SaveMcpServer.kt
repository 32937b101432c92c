/*
 * Saves a server config, connects it if it is enabled, then closes the add dialog by clearing
 * showAddDialog.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.runtime.MutableState
import com.welritor.openkiwi.core.mcp.McpManager
import com.welritor.openkiwi.core.mcp.McpServerConfig
import com.welritor.openkiwi.data.repository.McpServerRepository

@Suppress("FunctionName")
internal suspend fun saveMcpServer(
    repository: McpServerRepository,
    config: McpServerConfig,
    manager: McpManager,
    showAddDialog: MutableState<Boolean>,
) {
    val id = repository.saveConfig(config)
    if (config.isEnabled) {
        // Copies in the id returned by saveConfig, so the connection uses the stored id rather
        // than the one in config.
        manager.connectServer(config.copy(id = id))
    }
    showAddDialog.value = false
}
