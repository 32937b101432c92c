package com.welritor.openkiwi.core.tool

import kotlinx.serialization.Serializable
import java.io.File
import java.net.URLConnection
import java.util.UUID

/** A file that a tool made, attached to the assistant message of its turn. */
@Serializable
data class ToolArtifact(
    val id: String,
    val filePath: String,
    val displayName: String,
    val mimeType: String,
    val sizeBytes: Long,
)

/** The artifact of a file that a tool wrote. */
fun File.toArtifact() =
    ToolArtifact(UUID.randomUUID().toString(), path, name, URLConnection.guessContentTypeFromName(name) ?: "text/plain", length())
