package com.welritor.openkiwi.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A note made from a posted notification; status is "pending", "processed" or "dismissed". */
@Entity(tableName = "notes")
data class NoteEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val packageName: String,
    val appName: String,
    val title: String,
    val text: String,
    val summary: String = "",
    val status: String = "pending",
    val postedAt: Long,
)

/** A workflow skill: steps the agent saved as a reusable skill. */
@Entity(tableName = "skills")
data class SkillEntity(
    @PrimaryKey val id: String,
    val name: String,
    val description: String,
    val category: String,
    val type: String,
    val isEnabled: Boolean = true,
    val stepsJson: String = "[]",
    val createdAt: Long,
)

/** One audit row: a tool run or a finished turn of the agent. status is "success" or "failure". */
@Entity(tableName = "audit_logs")
data class AuditLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sessionId: String,
    val action: String,
    val details: String,
    val status: String,
    val timestamp: Long,
)
