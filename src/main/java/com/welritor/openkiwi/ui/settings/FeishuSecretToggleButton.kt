/*
 * Renders an 18dp icon button that flips a MutableState flag owned by the caller, who decides what
 * shown or hidden means.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Toggles whether the Feishu app secret is shown in plain text.
@Composable
internal fun FeishuSecretToggleButton(
    showSecret: MutableState<Boolean>
) {
    // Negating the current value makes each tap switch between shown and hidden.
    IconButton(
        onClick = { showSecret.value = !showSecret.value }
    ) {
        // Shows the crossed-out eye while the flag is true and the open eye while it is false.
        Icon(
            imageVector = if (showSecret.value)
                Icons.Outlined.VisibilityOff
            else
                Icons.Outlined.Visibility,
            contentDescription = null,
            modifier = Modifier
                .size(18.dp)
        )
    }
}
