/*
 * Shows a small title with the number of installed plugins, read from a State holding the plugin
 * list.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.welritor.openkiwi.core.plugin.PluginInfo

internal class PluginCountTitle(
    private val pluginInfos: State<List<PluginInfo>>,
) {
    @Composable
    operator fun invoke() {
        // Reading pluginInfos.value here makes the title recompose when the list changes, for
        // example from 2 to 3.
        Text(
            text = "已安装 ${pluginInfos.value.size} 个插件",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.titleSmall,
        )
    }
}
