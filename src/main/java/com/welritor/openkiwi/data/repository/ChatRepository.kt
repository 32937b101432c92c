package com.welritor.openkiwi.data.repository

import com.welritor.openkiwi.data.local.AppDatabase
import com.welritor.openkiwi.data.local.entity.SessionEntity
import com.welritor.openkiwi.core.model.ChatMessage
import com.welritor.openkiwi.core.model.ChatRole
import com.welritor.openkiwi.core.model.ToolCall
import com.welritor.openkiwi.core.tool.ToolArtifact
import com.welritor.openkiwi.data.local.entity.MessageEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import java.util.UUID

/** Chat sessions and their messages. */
class ChatRepository(private val database: AppDatabase) {
    private val sessionDao = database.sessionDao()
    private val json = Json { ignoreUnknownKeys = true }

    val sessions: Flow<List<SessionEntity>> = sessionDao.observeSessions()

    suspend fun createSession(title: String = "新对话"): SessionEntity {
        val now = System.currentTimeMillis()
        val session = SessionEntity(UUID.randomUUID().toString(), title, now, now)
        sessionDao.upsert(session)
        return session
    }

    suspend fun deleteSession(id: String) {
        database.messageDao().deleteForSession(id)
        sessionDao.delete(id)
    }

    /** The stored messages of a session, oldest first. */
    fun observeMessages(sessionId: String): Flow<List<ChatMessage>> =
        database.messageDao().observeMessages(sessionId).map { rows -> rows.map { it.toChatMessage() } }

    private fun MessageEntity.toChatMessage() = ChatMessage(
        role = runCatching { ChatRole.valueOf(role) }.getOrNull(),
        content = content,
        toolCalls = toolCallsJson?.let { json.decodeFromString<List<ToolCall>>(it) },
        toolCallId = toolCallId,
        messageId = id,
        turnId = turnId,
        artifacts = json.decodeFromString<List<ToolArtifact>>(artifactsJson),
    )

    suspend fun appendGuiAgentThinkingLog(sessionId: String, guiLogSnapshot: String, turnStartMs: Long): Unit =
        TODO("GUI agent, voice, attachments and artifacts")
}
