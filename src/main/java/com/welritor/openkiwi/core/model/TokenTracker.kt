package com.welritor.openkiwi.core.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.welritor.openkiwi.data.local.dao.TokenUsageDao
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The tokens used with one model; a row of the token_usage table. */
@Entity(tableName = "token_usage")
data class ModelTokenUsage(@PrimaryKey val modelName: String, val totalTokens: Long = 0, val requestCount: Int = 0)

data class TokenUsageSummary(
    val totalTokens: Long = 0,
    val requestCount: Int = 0,
    val byModel: Map<String, ModelTokenUsage> = emptyMap(),
)

/** Adds up the token usage that the model replies report, per model, in the database. */
object TokenTracker {
    private lateinit var dao: TokenUsageDao

    fun attach(dao: TokenUsageDao) {
        this.dao = dao
    }

    val summary: Flow<TokenUsageSummary>
        get() = dao.observeAll().map { rows ->
            TokenUsageSummary(rows.sumOf { it.totalTokens }, rows.sumOf { it.requestCount }, rows.associateBy { it.modelName })
        }

    suspend fun record(usage: Usage, modelName: String, sessionId: String) {
        dao.addRow(modelName)
        dao.add(modelName, usage.totalTokens.toLong())
    }
}
