/*
 * Room DAOs for audit logs, memories, MCP server configs and workflow skills. Audit rows and
 * memories are only added and removed, through clear or delete by id. MCP servers and skills are
 * upserted by id and toggled with setEnabled.
 */
package com.welritor.openkiwi.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welritor.openkiwi.core.mcp.McpServerConfig
import com.welritor.openkiwi.core.memory.MemoryEntry
import com.welritor.openkiwi.data.local.entity.AuditLogEntity
import com.welritor.openkiwi.data.local.entity.SkillEntity
import kotlinx.coroutines.flow.Flow

/** Audit rows of the agent. */
@Dao
interface AuditLogDao {
    /**
     * id orders rows that share a timestamp.
     */
    @Query("SELECT * FROM audit_logs ORDER BY timestamp DESC, id DESC")
    fun observeAll(): Flow<List<AuditLogEntity>>

    @Insert
    suspend fun insert(row: AuditLogEntity)

    @Query("DELETE FROM audit_logs")
    suspend fun clear()
}

/** The agent's memories. */
@Dao
interface MemoryDao {
    @Query("SELECT * FROM memories ORDER BY createdAt DESC, id DESC")
    fun observeAll(): Flow<List<MemoryEntry>>

    /**
     * Unordered, unlike observeAll.
     */
    @Query("SELECT * FROM memories")
    suspend fun getAll(): List<MemoryEntry>

    /**
     * Returns the new row id.
     */
    @Insert
    suspend fun insert(entry: MemoryEntry): Long

    @Query("DELETE FROM memories WHERE id = :id")
    suspend fun delete(id: Long)
}

/** The saved MCP servers. */
@Dao
interface McpServerDao {
    @Query("SELECT * FROM mcp_servers ORDER BY name")
    fun observeAll(): Flow<List<McpServerConfig>>

    @Query("SELECT * FROM mcp_servers")
    suspend fun getAll(): List<McpServerConfig>

    /**
     * REPLACE makes saving a config with an existing id overwrite it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(config: McpServerConfig)

    /**
     * Changes only the flag; an unknown id updates nothing.
     */
    @Query("UPDATE mcp_servers SET isEnabled = :enabled WHERE id = :id")
    suspend fun setEnabled(id: String, enabled: Boolean)

    @Query("DELETE FROM mcp_servers WHERE id = :id")
    suspend fun delete(id: String)
}

/** The workflow skills. */
@Dao
interface SkillDao {
    @Query("SELECT * FROM skills ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<SkillEntity>>

    /**
     * Newest first. SkillManager searches this list by name to keep one row per skill name.
     */
    @Query("SELECT * FROM skills ORDER BY createdAt DESC")
    suspend fun getAll(): List<SkillEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(skill: SkillEntity)

    @Query("UPDATE skills SET isEnabled = :enabled WHERE id = :id")
    suspend fun setEnabled(id: String, enabled: Boolean)

    @Query("DELETE FROM skills WHERE id = :id")
    suspend fun delete(id: String)
}
