package com.welritor.openkiwi.ui.chat

import kotlinx.serialization.json.JsonObject

/** Tool-call status for UI display. */
data class ToolCallStatus(
    val name: String,
    val status: String,
    val args: JsonObject? = null,
)
