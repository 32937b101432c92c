/*
 * Serializable model-prefix list that stays null when its key is missing.
 */
package com.welritor.openkiwi.core.openclaw

import kotlinx.serialization.Serializable

@Serializable
data class ModelSupport(
    val modelPrefixes: List<String>? = null,
)
