/*
 * Room DAOs for notes and scheduled prompts. Each has a live list, an insert that returns the new
 * row id, field updates by id, and delete by id.
 */
package com.welritor.openkiwi.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.welritor.openkiwi.data.local.entity.NoteEntity
import com.welritor.openkiwi.data.local.entity.ScheduledPromptEntity
import kotlinx.coroutines.flow.Flow

/** Notes made from notifications. */
@Dao
interface NoteDao {
    /**
     * id breaks ties between notes posted at the same time, newest id first.
     */
    @Query("SELECT * FROM notes WHERE status = :status ORDER BY postedAt DESC, id DESC")
    fun observeByStatus(status: String): Flow<List<NoteEntity>>

    /**
     * With no conflict strategy, an insert that hits an existing key fails instead of replacing.
     */
    @Insert
    suspend fun insert(note: NoteEntity): Long

    @Query("UPDATE notes SET summary = :summary WHERE id = :id")
    suspend fun setSummary(id: Long, summary: String)

    @Query("UPDATE notes SET status = :status WHERE id = :id")
    suspend fun setStatus(id: Long, status: String)

    @Query("DELETE FROM notes WHERE id = :id")
    suspend fun delete(id: Long)
}

/** Scheduled prompts. */
@Dao
interface ScheduledPromptDao {
    @Query("SELECT * FROM scheduled_prompts ORDER BY id")
    fun observeAll(): Flow<List<ScheduledPromptEntity>>

    /**
     * Inclusive: a prompt stays due on every call until setNextRun moves its nextRunAt past now.
     */
    @Query("SELECT * FROM scheduled_prompts WHERE nextRunAt <= :now")
    suspend fun due(now: Long): List<ScheduledPromptEntity>

    @Insert
    suspend fun insert(prompt: ScheduledPromptEntity): Long

    @Query("UPDATE scheduled_prompts SET nextRunAt = :nextRunAt WHERE id = :id")
    suspend fun setNextRun(id: Long, nextRunAt: Long)

    @Query("DELETE FROM scheduled_prompts WHERE id = :id")
    suspend fun delete(id: Long)
}
