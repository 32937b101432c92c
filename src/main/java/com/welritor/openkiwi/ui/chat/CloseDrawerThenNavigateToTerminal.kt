package com.welritor.openkiwi.ui.chat

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue

/** Drawer is closed before switching to the terminal route. */
internal suspend fun closeDrawerThenNavigateToTerminal(
    drawerState: DrawerState,
    onNavigateToTerminal: () -> Unit,
) {
    // Closes instantly without animation; if this call is cancelled, navigation is skipped.
    drawerState.snapTo(DrawerValue.Closed)
    onNavigateToTerminal()
}
