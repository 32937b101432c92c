/*
 * Renders a back-arrow icon button that runs the supplied onBack callback when tapped.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class PluginScreenBackButton(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onBack,
        ) {
            // The auto-mirrored arrow flips in right-to-left layouts, and the content description
            // gives screen readers a label.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
            )
        }
    }
}
