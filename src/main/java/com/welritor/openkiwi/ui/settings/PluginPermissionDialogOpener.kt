/*
 * A no-argument callback that marks this plugin for the permission dialog by writing it into
 * shared state.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.runtime.MutableState
import com.welritor.openkiwi.core.plugin.PluginInfo

internal class PluginPermissionDialogOpener(
    private val info: PluginInfo,
    private val showPermissionDialog: MutableState<PluginInfo?>,
) : () -> Unit {
    override operator fun invoke() {
        // Overwrites any plugin already stored, so the last click wins.
        showPermissionDialog.value = info
    }
}
