/*
 * Room DAOs for chat sessions and their messages. Sessions come newest-updated first and messages
 * oldest first within a session. They also delete by session or by turn and look up the latest
 * assistant message in two ways.
 */
package com.welritor.openkiwi.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welritor.openkiwi.data.local.entity.MessageEntity
import com.welritor.openkiwi.data.local.entity.SessionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SessionDao {
    @Query("SELECT * FROM sessions ORDER BY updatedAt DESC")
    fun observeSessions(): Flow<List<SessionEntity>>

    /**
     * REPLACE on an existing id deletes the old row and inserts the new one, so saving a session
     * again overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(session: SessionEntity)

    @Query("DELETE FROM sessions WHERE id = :id")
    suspend fun delete(id: String)

    @Query("SELECT * FROM sessions WHERE id = :id")
    suspend fun get(id: String): SessionEntity?
}

@Dao
interface MessageDao {
    @Query("SELECT * FROM messages WHERE sessionId = :sessionId ORDER BY createdAt ASC")
    fun observeMessages(sessionId: String): Flow<List<MessageEntity>>

    /**
     * Same query as observeMessages, read once.
     */
    @Query("SELECT * FROM messages WHERE sessionId = :sessionId ORDER BY createdAt ASC")
    suspend fun getMessages(sessionId: String): List<MessageEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(message: MessageEntity)

    @Query("DELETE FROM messages WHERE sessionId = :sessionId")
    suspend fun deleteForSession(sessionId: String)

    /**
     * Deletes every message that shares the turn id; messages whose turnId is null never match.
     */
    @Query("DELETE FROM messages WHERE sessionId = :sessionId AND turnId = :turnId")
    suspend fun deleteTurn(sessionId: String, turnId: String)

    @Query(
        "UPDATE messages SET guiAgentLog = :log WHERE id = (SELECT id FROM messages WHERE sessionId = :sessionId " +
            "AND role = 'ASSISTANT' AND createdAt >= :since ORDER BY createdAt DESC LIMIT 1)",
    )
    /**
     * Writes the log onto the session's newest assistant message created at or after since. If
     * there is none, no row changes.
     */
    suspend fun setGuiAgentLog(sessionId: String, since: Long, log: String)

    /**
     * Searches all sessions and skips tool-call messages and empty replies.
     */
    @Query("SELECT * FROM messages WHERE role = 'ASSISTANT' AND toolCallsJson IS NULL AND content != '' ORDER BY createdAt DESC LIMIT 1")
    suspend fun lastReply(): MessageEntity?

    @Query("SELECT * FROM messages WHERE artifactsJson != '[]' ORDER BY createdAt DESC")
    fun observeWithArtifacts(): Flow<List<MessageEntity>>
}
