/*
 * Finds plugins as subdirectories of filesDir/plugins that hold an openclaw.plugin.json manifest,
 * and keeps the disabled ids as a string set in SharedPreferences. PluginManager caches the last
 * scan and republishes its PluginInfo list after each enable, disable or unload. skills() reads
 * the SKILL.md files that enabled plugins list in their manifests.
 */
package com.welritor.openkiwi.core.plugin

import android.content.Context
import com.welritor.openkiwi.core.openclaw.ManifestParser
import com.welritor.openkiwi.core.openclaw.OpenClawPluginManifest
import com.welritor.openkiwi.core.openclaw.OpenClawSkill
import com.welritor.openkiwi.core.openclaw.parseSkillMd
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.File

/** An installed plugin. */
data class PluginInfo(
    val id: String,
    val name: String,
    val version: String = "",
    val description: String = "",
    val requiredPermissions: List<String> = emptyList(),
    val isEnabled: Boolean = false,
)

/** Loads plugins from the plugin directory. */
class DynamicPluginLoader(context: Context) {
    val pluginDirectory: File = File(context.filesDir, "plugins")
    private val prefs = context.getSharedPreferences("plugins", Context.MODE_PRIVATE)

    var disabledIds: Set<String>
        get() = prefs.getStringSet("disabled", null).orEmpty()
        set(value) = prefs.edit().putStringSet("disabled", value).apply()

    fun scan(): List<Pair<File, OpenClawPluginManifest>> =
        pluginDirectory.listFiles().orEmpty().filter { it.isDirectory }.sortedBy { it.name }.mapNotNull { dir ->
            val manifest = File(dir, "openclaw.plugin.json").takeIf { it.isFile } ?: return@mapNotNull null
            // A manifest that fails to parse is skipped, and a blank id becomes the directory
            // name; sorting by directory name keeps the order stable.
            ManifestParser.parsePluginManifest(manifest.readText())?.let { dir to it.copy(id = it.id.ifBlank { dir.name }) }
        }
}

/** Enables, disables and unloads the installed plugins. */
class PluginManager(private val loader: DynamicPluginLoader) {
    private var loaded = emptyList<Pair<File, OpenClawPluginManifest>>()
    val plugins = MutableStateFlow(emptyList<PluginInfo>())

    init {
        refresh()
    }

    fun refresh() {
        loaded = loader.scan()
        val disabled = loader.disabledIds
        // A plugin counts as enabled unless its id is in the disabled set, and its name falls back
        // to its id.
        plugins.value = loaded.map { (_, m) ->
            PluginInfo(m.id, m.name.ifBlank { m.id }, m.version, m.description, m.permissions, m.id !in disabled)
        }
    }

    fun enablePlugin(id: String) {
        loader.disabledIds -= id
        refresh()
    }

    fun disablePlugin(id: String) {
        loader.disabledIds += id
        refresh()
    }

    fun unloadPlugin(id: String) {
        // Deletes the plugin's directory found in the cached scan; its id stays in the disabled
        // set.
        loaded.find { it.second.id == id }?.first?.deleteRecursively()
        refresh()
    }

    fun skills(): List<OpenClawSkill> {
        val disabled = loader.disabledIds
        // Uses the cached scan with the current disabled set. Each skill id is "<plugin
        // id>/<path>", and a missing or unparsable SKILL.md is skipped.
        return loaded.filter { it.second.id !in disabled }.flatMap { (dir, m) ->
            m.skills.mapNotNull { path ->
                File(dir, "$path/SKILL.md").takeIf { it.isFile }?.let { parseSkillMd(it.readText(), "${m.id}/$path") }
            }
        }
    }
}
