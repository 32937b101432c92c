/*
 * Stores chat sessions and their messages in Room through the session and message DAOs, and turns
 * message rows into `ChatMessage` values, with tool calls and artifacts kept as JSON text. All
 * timestamps come from one clock that always increases, so rows written in the same millisecond
 * still get distinct, ordered `createdAt` values. `saveMessage` inserts the row first, then
 * refreshes the owning session's `updatedAt` and, for the first user message, its title. Branching
 * copies a prefix of one session's rows into a new session.
 */
package com.welritor.openkiwi.data.repository

import com.welritor.openkiwi.core.model.ChatMessage
import com.welritor.openkiwi.core.model.ChatRole
import com.welritor.openkiwi.core.model.ToolCall
import com.welritor.openkiwi.core.tool.ToolArtifact
import com.welritor.openkiwi.data.local.AppDatabase
import com.welritor.openkiwi.data.local.entity.MessageEntity
import com.welritor.openkiwi.data.local.entity.SessionEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/** Chat sessions and their messages. */
class ChatRepository(private val database: AppDatabase) {
    private val sessionDao = database.sessionDao()
    private val messageDao = database.messageDao()
    private val json = Json { ignoreUnknownKeys = true }
    private val lastTime = AtomicLong()

    val sessions: Flow<List<SessionEntity>> = sessionDao.observeSessions()

    /**
     * Returns the larger of (previous value + 1) and the wall clock, so each call is strictly
     * greater than the one before, even within one millisecond or if the clock steps back.
     * Example: last 1000 and clock 1000 gives 1001; last 1001 and clock 1005 gives 1005.
     */
    private fun now() = lastTime.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }

    suspend fun createSession(title: String = DEFAULT_TITLE): SessionEntity {
        val now = now()
        val session = SessionEntity(UUID.randomUUID().toString(), title, now, now)
        sessionDao.upsert(session)
        return session
    }

    suspend fun deleteSession(id: String) {
        // Messages for the session are deleted first, then the session row itself.
        messageDao.deleteForSession(id)
        sessionDao.delete(id)
    }

    /**
     * For display only: rows that carry tool calls and have blank content are hidden, so an
     * assistant step that only requested tools does not appear as an empty bubble. Tool result
     * rows and text rows stay.
     */
    fun observeMessages(sessionId: String): Flow<List<ChatMessage>> =
        messageDao.observeMessages(sessionId).map { rows ->
            rows.filter { it.toolCallsJson == null || it.content.isNotBlank() }.map { it.toChatMessage() }
        }

    /**
     * Unlike `observeMessages`, nothing is filtered out, so tool-call-only steps stay in the
     * history.
     */
    suspend fun history(sessionId: String): List<ChatMessage> = messageDao.getMessages(sessionId).map { it.toChatMessage() }

    suspend fun saveMessage(sessionId: String, message: ChatMessage, thinking: String = "") {
        // The same time is used for the message's `createdAt` and the session's `updatedAt`.
        val time = now()
        messageDao.insert(
            MessageEntity(
                id = message.messageId.ifEmpty { UUID.randomUUID().toString() },
                sessionId = sessionId,
                role = (message.role ?: ChatRole.ASSISTANT).name,
                content = message.content ?: "",
                thinking = thinking,
                toolCallsJson = message.toolCalls?.let { json.encodeToString(it) },
                toolCallId = message.toolCallId,
                turnId = message.turnId,
                artifactsJson = json.encodeToString(message.artifacts),
                createdAt = time,
            ),
        )
        // If the session row is gone, the message stays inserted but no session is updated.
        val session = sessionDao.get(sessionId) ?: return
        // The title is renamed only while it is still the default and the message is from the
        // user. It takes the first line, cut to 24 characters, and falls back to the default if
        // that is blank; "Plan a trip\nto Rome" becomes "Plan a trip".
        val title = if (session.title == DEFAULT_TITLE && message.role == ChatRole.USER) {
            (message.content ?: "").lines().first().take(24).ifBlank { DEFAULT_TITLE }
        } else session.title
        sessionDao.upsert(session.copy(title = title, updatedAt = time))
    }

    suspend fun deleteTurn(sessionId: String, turnId: String) = messageDao.deleteTurn(sessionId, turnId)

    /**
     * Creates a new session named after the source, or after the default title if the source is
     * missing. It copies the rows up to and including `messageId`, or every row if that id is not
     * found. Each copy gets a fresh id and a new, rising `createdAt`, so the original order is
     * kept.
     */
    suspend fun branchSession(sessionId: String, messageId: String): SessionEntity {
        val source = sessionDao.get(sessionId)
        val branch = createSession("${source?.title ?: DEFAULT_TITLE}（分支）")
        val rows = messageDao.getMessages(sessionId)
        val end = rows.indexOfFirst { it.id == messageId }
        rows.take(if (end >= 0) end + 1 else rows.size).forEach {
            messageDao.insert(it.copy(id = UUID.randomUUID().toString(), sessionId = branch.id, createdAt = now()))
        }
        return branch
    }

    private fun MessageEntity.toChatMessage() = ChatMessage(
        role = runCatching { ChatRole.valueOf(role) }.getOrNull(),
        content = content,
        toolCalls = toolCallsJson?.let { json.decodeFromString<List<ToolCall>>(it) },
        toolCallId = toolCallId,
        messageId = id,
        turnId = turnId,
        artifacts = json.decodeFromString<List<ToolArtifact>>(artifactsJson),
    )

    suspend fun appendGuiAgentThinkingLog(sessionId: String, guiLogSnapshot: String, turnStartMs: Long) =
        messageDao.setGuiAgentLog(sessionId, turnStartMs, guiLogSnapshot)

    suspend fun lastReply(): String? = messageDao.lastReply()?.content

    /**
     * Flattens the artifact lists of the rows that `observeWithArtifacts` returns into one list,
     * in row order, and emits again whenever those rows change.
     */
    val artifacts: Flow<List<ToolArtifact>> = messageDao.observeWithArtifacts()
        .map { rows -> rows.flatMap { json.decodeFromString<List<ToolArtifact>>(it.artifactsJson) } }

    companion object {
        const val DEFAULT_TITLE = "新对话"
    }
}
