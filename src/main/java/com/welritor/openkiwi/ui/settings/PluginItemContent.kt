/*
 * Renders one plugin row of a lazy list by looking up the plugin at the given index and passing it
 * to PluginCard, together with remembered handlers for toggling, unloading and opening the
 * permission dialog.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.welritor.openkiwi.core.plugin.PluginInfo
import com.welritor.openkiwi.core.plugin.PluginManager

class PluginItemContent(
    private val items: List<PluginInfo>,
    private val pluginManager: PluginManager,
    private val showPermissionDialog: MutableState<PluginInfo?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val info = items[index]
        // Keying remember on pluginManager and info keeps the same handler instances across
        // recompositions until either key changes.
        val onToggle = remember(pluginManager, info) { PluginEnableToggle(pluginManager, info) }
        val onUninstall = remember(pluginManager, info) { PluginUnloadAction(pluginManager, info) }
        // Keyed only on info, so this handler keeps the showPermissionDialog state held by this
        // PluginItemContent.
        val onPermissionChange = remember(info) { PluginPermissionDialogOpener(info, showPermissionDialog) }
        PluginCard(info, onToggle, onUninstall, onPermissionChange)
    }
}
