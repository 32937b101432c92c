package com.welritor.openkiwi.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A saved model config; the column order is the one ModelConfigDao_Impl binds. */
@Entity(tableName = "model_configs")
data class ModelConfigEntity(
    @PrimaryKey val id: String,
    val name: String,
    val apiBaseUrl: String,
    val apiKey: String,
    val modelName: String,
    val maxTokens: Int,
    val temperature: Double,
    val topP: Double,
    val frequencyPenalty: Double,
    val presencePenalty: Double,
    val timeoutSeconds: Int,
    val maxRetries: Int,
    val proxyHost: String?,
    val proxyPort: Int?,
    val isDefault: Boolean,
    val supportsVision: Boolean,
    val supportsTools: Boolean,
    val supportsStreaming: Boolean,
    val sceneTagsJson: String,
    val reasoningEffort: String,
    val isSmallModel: Boolean,
    val includeWebSearchTool: Boolean,
    val webSearchExclusive: Boolean,
    val providerType: String,
    val maxToolIterations: Int,
)
