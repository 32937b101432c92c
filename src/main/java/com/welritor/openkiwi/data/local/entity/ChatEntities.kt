package com.welritor.openkiwi.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A chat session in the drawer. */
@Entity(tableName = "sessions")
data class SessionEntity(
    @PrimaryKey val id: String,
    val title: String,
    val createdAt: Long,
    val updatedAt: Long,
)

/** One stored message of a session. */
@Entity(tableName = "messages", indices = [Index("sessionId")])
data class MessageEntity(
    @PrimaryKey val id: String,
    val sessionId: String,
    val role: String,
    val content: String,
    val thinking: String = "",
    val toolCallsJson: String? = null,
    val toolCallId: String? = null,
    val turnId: String? = null,
    val artifactsJson: String = "[]",
    val guiAgentLog: String = "",
    val createdAt: Long,
)
