/*
 * Adapts one plugin to a Boolean callback, such as a switch's change handler, that enables or
 * disables it through the manager.
 */
package com.welritor.openkiwi.ui.settings

import com.welritor.openkiwi.core.plugin.PluginInfo
import com.welritor.openkiwi.core.plugin.PluginManager

internal class PluginEnableToggle(
    private val pluginManager: PluginManager,
    private val info: PluginInfo,
) : (Boolean) -> Unit {
    override operator fun invoke(enabled: Boolean) {
        // Passing true calls enablePlugin and passing false calls disablePlugin, both with the
        // plugin's id.
        if (enabled) pluginManager.enablePlugin(info.id)
        else pluginManager.disablePlugin(info.id)
    }
}
