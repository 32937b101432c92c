/*
 * Closes the drawer immediately, without animation, and then invokes the settings navigation
 * callback.
 */
package com.welritor.openkiwi.ui.chat

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue

internal suspend fun closeDrawerThenNavigateToSettings(
    drawerState: DrawerState,
    onNavigateToSettings: () -> Unit,
) {
    // Closing comes first, so the drawer is already shut when the settings screen is shown.
    drawerState.snapTo(DrawerValue.Closed)
    onNavigateToSettings()
}
