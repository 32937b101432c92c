package com.welritor.openkiwi.core.llm

import com.welritor.openkiwi.core.model.Usage

/** A fragment of a tool call in a provider-neutral stream; fragments of one call share [index]. */
data class UnifiedToolCallDelta(
    val index: Int,
    val id: String = "",
    val name: String = "",
    val argumentsDelta: String = "",
)

/** One decoded event of a provider's stream, in a provider-neutral form. */
data class UnifiedChunk(
    val reasoningDelta: String? = null,
    val contentDelta: String? = null,
    val toolCalls: List<UnifiedToolCallDelta>? = null,
    val finishReason: String? = null,
    val usage: Usage? = null,
)
