/*
 * A no-argument callback that asks the plugin manager to unload one plugin, identified by its id.
 */
package com.welritor.openkiwi.ui.settings

import com.welritor.openkiwi.core.plugin.PluginInfo
import com.welritor.openkiwi.core.plugin.PluginManager

internal class PluginUnloadAction(
    private val pluginManager: PluginManager,
    private val info: PluginInfo,
) : () -> Unit {
    override operator fun invoke() {
        pluginManager.unloadPlugin(info.id)
    }
}
