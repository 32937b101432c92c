/*
 * Closes the drawer immediately, then navigates to tools through the given callback.
 */
package com.welritor.openkiwi.ui.chat

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue

internal suspend fun closeDrawerThenNavigateToTools(
    drawerState: DrawerState,
    onNavigateToTools: () -> Unit,
) {
    // snapTo skips the close animation.
    drawerState.snapTo(DrawerValue.Closed)
    onNavigateToTools()
}
