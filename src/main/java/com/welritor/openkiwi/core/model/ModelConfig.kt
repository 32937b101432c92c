/*
 * Holds one endpoint's settings as an immutable value with defaults. ModelManager maps it to and
 * from ModelConfigEntity positionally, so a new field must be added to both mappings in the same
 * place.
 */
package com.welritor.openkiwi.core.model

/** The settings of one model endpoint that the agent talks to. */
data class ModelConfig(
    val id: String,
    val name: String,
    val apiBaseUrl: String,
    val apiKey: String,
    val modelName: String,
    val maxTokens: Int = 4096,
    val temperature: Double = 0.7,
    val topP: Double = 1.0,
    val frequencyPenalty: Double = 0.0,
    val presencePenalty: Double = 0.0,
    val timeoutSeconds: Int = 120,
    val maxRetries: Int = 2,
    val proxyHost: String? = null,
    val proxyPort: Int? = null,
    val isDefault: Boolean = false,
    val supportsVision: Boolean = false,
    val supportsTools: Boolean = true,
    val supportsStreaming: Boolean = true,
    val sceneTags: List<String> = emptyList(),
    val reasoningEffort: String = "",
    val isSmallModel: Boolean = false,
    val includeWebSearchTool: Boolean = false,
    val webSearchExclusive: Boolean = false,
    val providerType: String = PROVIDER_OPENAI,
    val maxToolIterations: Int = 10,
) {
    /**
     * providerType takes one of these constants; new configs default to PROVIDER_OPENAI.
     */
    companion object {
        const val PROVIDER_OPENAI = "openai"
        const val PROVIDER_ANTHROPIC = "anthropic"
    }
}
