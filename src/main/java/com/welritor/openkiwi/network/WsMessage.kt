/*
 * Serializable message that needs a type, with content and sessionId defaulting to empty.
 */
package com.welritor.openkiwi.network

import kotlinx.serialization.Serializable

@Serializable
data class WsMessage(
    val type: String,
    val content: String = "",
    val sessionId: String = ""
)
