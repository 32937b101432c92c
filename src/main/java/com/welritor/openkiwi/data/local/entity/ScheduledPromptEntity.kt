package com.welritor.openkiwi.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A prompt the agent runs in [sessionId] every [intervalMinutes]; the next run is due at [nextRunAt]. */
@Entity(tableName = "scheduled_prompts")
data class ScheduledPromptEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val prompt: String,
    val intervalMinutes: Int,
    val sessionId: String,
    val nextRunAt: Long,
)
