/*
 * Keeps the saved MCP server configs through the DAO and gives each new config an id before it is
 * stored.
 */
package com.welritor.openkiwi.data.repository

import com.welritor.openkiwi.core.mcp.McpServerConfig
import com.welritor.openkiwi.data.local.dao.McpServerDao
import kotlinx.coroutines.flow.Flow
import java.util.UUID

/** The saved MCP server configs. */
class McpServerRepository(private val dao: McpServerDao) {
    val configs: Flow<List<McpServerConfig>> = dao.observeAll()

    suspend fun getAll(): List<McpServerConfig> = dao.getAll()

    suspend fun saveConfig(config: McpServerConfig): String {
        // A blank id gets a new random UUID, so the upsert inserts a new config; a non-blank id
        // overwrites the stored config. The id that was used is returned.
        val id = config.id.ifBlank { UUID.randomUUID().toString() }
        dao.upsert(config.copy(id = id))
        return id
    }

    suspend fun toggleEnabled(id: String, enabled: Boolean) = dao.setEnabled(id, enabled)

    suspend fun deleteConfig(id: String) = dao.delete(id)
}
