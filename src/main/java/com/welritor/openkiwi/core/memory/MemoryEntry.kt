package com.welritor.openkiwi.core.memory

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One thing the agent remembers. */
@Entity(tableName = "memories")
data class MemoryEntry(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val content: String,
    val sessionId: String,
    val createdAt: Long,
)
