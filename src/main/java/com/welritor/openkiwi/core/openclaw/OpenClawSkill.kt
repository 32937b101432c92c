/*
 * Parses SKILL.md files with a "---" head into OpenClawSkill values and keeps the imported ones in
 * a JSON file under filesDir, exposed as a StateFlow. Every change goes through save, which
 * replaces the flow's value and then rewrites the whole file. Also declares the serializable
 * shapes of plugin manifests and package metadata.
 */
package com.welritor.openkiwi.core.openclaw

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.File
import java.util.UUID

/** A skill imported from a SKILL.md file. */
@Serializable
data class OpenClawSkill(
    val id: String,
    val name: String,
    val description: String,
    val content: String,
    val isEnabled: Boolean = true,
)

/** Reads a SKILL.md with a `---` head of `name:` and `description:` lines; null without the head or the description. */
fun parseSkillMd(text: String, id: String): OpenClawSkill? {
    val lines = text.lines()
    if (lines.firstOrNull()?.trim() != "---") return null
    val end = lines.drop(1).indexOfFirst { it.trim() == "---" }
    if (end < 0) return null
    /**
     * Each line splits at its first colon, so `description: "x: y"` gives "x: y". A line without a
     * colon gets an empty value, and a repeated key keeps its last value.
     */
    val head = lines.subList(1, end + 1).associate { it.substringBefore(':').trim() to it.substringAfter(':', "").trim().removeSurrounding("\"") }
    val description = head["description"]?.takeIf { it.isNotBlank() } ?: return null
    /**
     * The name falls back to the id, and content keeps the whole text, head included.
     */
    return OpenClawSkill(id, head["name"]?.takeIf { it.isNotBlank() } ?: id, description, text)
}

/** Keeps the imported OpenClaw skills, in a JSON file of the app. */
class OpenClawSkillRegistry(private val context: Context) {
    private val file = File(context.filesDir, "openclaw_skills.json")
    /**
     * A missing or unreadable file starts the list empty.
     */
    val skills = MutableStateFlow(runCatching { Json.decodeFromString<List<OpenClawSkill>>(file.readText()) }.getOrDefault(emptyList()))

    suspend fun importFromUri(uri: Uri): OpenClawSkill? = withContext(Dispatchers.IO) {
        val text = context.contentResolver.openInputStream(uri)?.use { it.reader().readText() }
        val skill = text?.let { parseSkillMd(it, UUID.randomUUID().toString()) } ?: return@withContext null
        // A skill with the same name is replaced, and the new one, with a new id, goes to the end.
        save(skills.value.filterNot { it.name == skill.name } + skill)
        skill
    }

    fun setEnabled(id: String, enabled: Boolean) = save(skills.value.map { if (it.id == id) it.copy(isEnabled = enabled) else it })

    fun delete(id: String) = save(skills.value.filterNot { it.id == id })

    /**
     * setEnabled and delete call this directly, so their file write runs on the caller's thread.
     */
    private fun save(list: List<OpenClawSkill>) {
        skills.value = list
        file.writeText(Json.encodeToString(list))
    }
}

/** An OpenClaw plugin manifest (openclaw.plugin.json). */
@Serializable
data class OpenClawPluginManifest(
    val id: String = "",
    val name: String = "",
    val version: String = "",
    val description: String = "",
    val skills: List<String> = emptyList(),
    val permissions: List<String> = emptyList(),
)

/** The "openclaw" field of a package.json. */
@Serializable
data class OpenClawPackageMeta(
    val extensions: List<String> = emptyList(),
    val models: ModelSupport? = null,
)
