/*
 * Declares the Room database over ten entity tables at schema version 1, with no schema export.
 * PrivacyManager uses it directly through clearAllTables and raw queries, and SkillManager uses it
 * through skillDao.
 */
package com.welritor.openkiwi.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.welritor.openkiwi.core.mcp.McpServerConfig
import com.welritor.openkiwi.core.memory.MemoryEntry
import com.welritor.openkiwi.core.model.ModelTokenUsage
import com.welritor.openkiwi.data.local.dao.AuditLogDao
import com.welritor.openkiwi.data.local.dao.McpServerDao
import com.welritor.openkiwi.data.local.dao.MemoryDao
import com.welritor.openkiwi.data.local.dao.MessageDao
import com.welritor.openkiwi.data.local.dao.ModelConfigDao
import com.welritor.openkiwi.data.local.dao.ModelConfigDao_Impl
import com.welritor.openkiwi.data.local.dao.NoteDao
import com.welritor.openkiwi.data.local.dao.ScheduledPromptDao
import com.welritor.openkiwi.data.local.dao.SessionDao
import com.welritor.openkiwi.data.local.dao.TokenUsageDao
import com.welritor.openkiwi.data.local.dao.SkillDao
import com.welritor.openkiwi.data.local.entity.AuditLogEntity
import com.welritor.openkiwi.data.local.entity.MessageEntity
import com.welritor.openkiwi.data.local.entity.ModelConfigEntity
import com.welritor.openkiwi.data.local.entity.NoteEntity
import com.welritor.openkiwi.data.local.entity.ScheduledPromptEntity
import com.welritor.openkiwi.data.local.entity.SessionEntity
import com.welritor.openkiwi.data.local.entity.SkillEntity

/** The app's Room database. */
@Database(
    entities = [
        SessionEntity::class, MessageEntity::class, ModelConfigEntity::class, NoteEntity::class,
        SkillEntity::class, AuditLogEntity::class, MemoryEntry::class, McpServerConfig::class, ModelTokenUsage::class,
        ScheduledPromptEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
/**
 * Room implements the abstract DAO getters; modelConfigDao is the only getter with a body.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun sessionDao(): SessionDao
    abstract fun messageDao(): MessageDao
    abstract fun auditLogDao(): AuditLogDao
    abstract fun memoryDao(): MemoryDao
    abstract fun mcpServerDao(): McpServerDao
    abstract fun tokenUsageDao(): TokenUsageDao
    abstract fun skillDao(): SkillDao
    abstract fun noteDao(): NoteDao
    abstract fun scheduledPromptDao(): ScheduledPromptDao

    /**
     * Created on the first modelConfigDao call and reused after that, so every caller shares one
     * ModelConfigDao_Impl bound to this database.
     */
    private val modelConfigDaoImpl by lazy { ModelConfigDao_Impl(this) }

    /**
     * Open, so a subclass can return a different ModelConfigDao.
     */
    open fun modelConfigDao(): ModelConfigDao = modelConfigDaoImpl
}
