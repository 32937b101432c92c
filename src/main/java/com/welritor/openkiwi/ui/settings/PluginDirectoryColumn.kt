/*
 * Shows a padded block with a primary-colored heading above a smaller line giving the absolute
 * path of the loader's plugin directory.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welritor.openkiwi.core.plugin.DynamicPluginLoader

internal class PluginDirectoryColumn(
    private val loader: DynamicPluginLoader,
) {
    @Composable
    operator fun invoke() {
        // The 16 dp padding applies on all four sides of both lines together.
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "插件目录",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium,
            )
            // A 4 dp gap separates the heading from the path.
            Spacer(modifier = Modifier.height(4.dp))
            // absolutePath gives the full path even when the directory was set with a relative
            // one.
            Text(
                text = loader.pluginDirectory.absolutePath,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
