package com.welritor.openkiwi.core.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

data class ModelTokenUsage(val modelName: String, val totalTokens: Long = 0, val requestCount: Int = 0)

data class TokenUsageSummary(
    val totalTokens: Long = 0,
    val requestCount: Int = 0,
    val byModel: Map<String, ModelTokenUsage> = emptyMap(),
)

/** Adds up the token usage that the model replies report, per model. */
object TokenTracker {
    private val _summary = MutableStateFlow(TokenUsageSummary())
    val summary: StateFlow<TokenUsageSummary> = _summary

    fun record(usage: Usage, modelName: String, sessionId: String) {
        _summary.update { s ->
            val m = s.byModel[modelName] ?: ModelTokenUsage(modelName)
            s.copy(
                totalTokens = s.totalTokens + usage.totalTokens,
                requestCount = s.requestCount + 1,
                byModel = s.byModel + (modelName to m.copy(
                    totalTokens = m.totalTokens + usage.totalTokens,
                    requestCount = m.requestCount + 1,
                )),
            )
        }
    }
}
