/*
 * Wraps ModelConfigDao so callers work with ModelConfig instead of rows, and keeps at most one
 * default. markDefault clears every flag, sets one and mirrors the id into UserPreferences.
 * Adding, updating and setting the default share one mutex, so two such calls never interleave
 * their clear and set steps.
 */
package com.welritor.openkiwi.core.model

import com.welritor.openkiwi.data.local.dao.ModelConfigDao
import com.welritor.openkiwi.data.local.entity.ModelConfigEntity
import com.welritor.openkiwi.data.preferences.UserPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** The saved model configs and the default one that the chat uses. */
class ModelManager(private val dao: ModelConfigDao, private val prefs: UserPreferences) {
    val configs: Flow<List<ModelConfig>> = dao.getAllConfigs().map { rows -> rows.map { it.toModelConfig() } }

    suspend fun getDefaultConfig(): ModelConfig? = dao.getDefaultConfig()?.toModelConfig()

    suspend fun getConfig(id: String): ModelConfig? = dao.getConfig(id)?.toModelConfig()

    /** Changes run one at a time, in order, so only one config is the default. */
    private val lock = Mutex()

    suspend fun addConfig(config: ModelConfig) = lock.withLock {
        dao.insertConfig(config.toEntity())
        // The first config added becomes the default even if it is not flagged.
        if (config.isDefault || dao.getDefaultConfig() == null) markDefault(config.id)
    }

    suspend fun updateConfig(config: ModelConfig) = lock.withLock {
        dao.updateConfig(config.toEntity())
        // Saving the current default with isDefault false writes the flag off and picks no other
        // default.
        if (config.isDefault) markDefault(config.id)
    }

    suspend fun deleteConfig(config: ModelConfig) = dao.deleteConfig(config.toEntity())

    suspend fun setDefault(id: String) = lock.withLock { markDefault(id) }

    private suspend fun markDefault(id: String) {
        // An unknown id changes nothing, not even the preference.
        val config = dao.getConfig(id) ?: return
        // Clear first, then set, so the chosen row is the only one flagged.
        dao.clearDefaultFlags()
        dao.updateConfig(config.copy(isDefault = true))
        prefs.setDefaultModelId(id)
    }
}

private val tagsSerializer = ListSerializer(String.serializer())

/**
 * Tags that fail to decode, such as an empty string, become an empty list instead of an error.
 */
internal fun ModelConfigEntity.toModelConfig() = ModelConfig(
    id, name, apiBaseUrl, apiKey, modelName, maxTokens, temperature, topP, frequencyPenalty, presencePenalty,
    timeoutSeconds, maxRetries, proxyHost, proxyPort, isDefault, supportsVision, supportsTools, supportsStreaming,
    runCatching { Json.decodeFromString(tagsSerializer, sceneTagsJson) }.getOrDefault(emptyList()),
    reasoningEffort, isSmallModel, includeWebSearchTool, webSearchExclusive, providerType, maxToolIterations,
)

/**
 * Tags are stored as a JSON array string, e.g. ["chat","code"].
 */
internal fun ModelConfig.toEntity() = ModelConfigEntity(
    id, name, apiBaseUrl, apiKey, modelName, maxTokens, temperature, topP, frequencyPenalty, presencePenalty,
    timeoutSeconds, maxRetries, proxyHost, proxyPort, isDefault, supportsVision, supportsTools, supportsStreaming,
    Json.encodeToString(tagsSerializer, sceneTags), reasoningEffort, isSmallModel, includeWebSearchTool,
    webSearchExclusive, providerType, maxToolIterations,
)
