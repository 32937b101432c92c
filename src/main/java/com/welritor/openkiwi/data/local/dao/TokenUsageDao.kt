/*
 * Keeps a running token total and request count per model name.
 */
package com.welritor.openkiwi.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import com.welritor.openkiwi.core.model.ModelTokenUsage
import kotlinx.coroutines.flow.Flow

/** Token usage per model. */
@Dao
interface TokenUsageDao {
    @Query("SELECT * FROM token_usage ORDER BY modelName")
    fun observeAll(): Flow<List<ModelTokenUsage>>

    @Query("INSERT OR IGNORE INTO token_usage (modelName, totalTokens, requestCount) VALUES (:modelName, 0, 0)")
    suspend fun addRow(modelName: String)

    /**
     * Updates only an existing row, so addRow must run first. Adding 120 tokens to a row at 500
     * tokens and 3 requests gives 620 and 4.
     */
    @Query("UPDATE token_usage SET totalTokens = totalTokens + :tokens, requestCount = requestCount + 1 WHERE modelName = :modelName")
    suspend fun add(modelName: String, tokens: Long)
}
