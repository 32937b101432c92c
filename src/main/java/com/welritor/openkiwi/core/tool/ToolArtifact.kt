package com.welritor.openkiwi.core.tool

import kotlinx.serialization.Serializable

/** A file that a tool made, attached to the assistant message of its turn. */
@Serializable
data class ToolArtifact(
    val id: String,
    val filePath: String,
    val displayName: String,
    val mimeType: String,
    val sizeBytes: Long,
)
