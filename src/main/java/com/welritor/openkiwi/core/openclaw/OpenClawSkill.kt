package com.welritor.openkiwi.core.openclaw

import android.content.Context
import kotlinx.serialization.Serializable

/** A skill imported from a SKILL.md file. */
data class OpenClawSkill(
    val id: String,
    val name: String,
    val description: String,
    val content: String,
    val isEnabled: Boolean = true,
)

/** Keeps the imported OpenClaw skills. */
class OpenClawSkillRegistry(private val context: Context)

/** An OpenClaw plugin manifest (openclaw.plugin.json). */
@Serializable
data class OpenClawPluginManifest(
    val id: String = "",
    val name: String = "",
    val version: String = "",
    val description: String = "",
    val skills: List<String> = emptyList(),
)

/** The "openclaw" field of a package.json. */
@Serializable
data class OpenClawPackageMeta(
    val extensions: List<String> = emptyList(),
    val models: ModelSupport? = null,
)
