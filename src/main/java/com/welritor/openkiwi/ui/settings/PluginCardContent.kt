/*
 * Draws a small info icon, a 4 dp gap and a label showing how many permissions a plugin requires,
 * for use inside a row.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welritor.openkiwi.core.plugin.PluginInfo

internal class PluginCardContent(
    private val info: PluginInfo,
) {
    /**
     * Takes a RowScope, so it is called from a Row's content, where the icon, spacer and text sit
     * side by side.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
            // A null contentDescription makes the icon decorative, so screen readers announce only
            // the label.
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
            )
            Spacer(Modifier.width(4.dp))
            // Only the list size is used: a plugin listing three permissions shows 3, and an empty
            // list shows 0.
            Text(
                text = "${info.requiredPermissions.size} 项权限",
                style = MaterialTheme.typography.labelSmall,
            )
    }
}
