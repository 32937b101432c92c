package com.welritor.openkiwi.core.plugin

import android.content.Context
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
}

/** Enables, disables and unloads the installed plugins. */
class PluginManager(private val loader: DynamicPluginLoader) {
    fun enablePlugin(id: String): Unit = TODO("Skills and plugins")

    fun disablePlugin(id: String): Unit = TODO("Skills and plugins")

    fun unloadPlugin(id: String): Unit = TODO("Skills and plugins")
}
