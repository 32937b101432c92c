/*
 * Closes the drawer instantly, skipping its animation, then calls the callback that navigates to
 * devices.
 */
package com.welritor.openkiwi.ui.chat

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue

internal suspend fun closeDrawerThenNavigateToDevices(
    drawerState: DrawerState,
    onNavigateToDevices: () -> Unit,
) {
    // The step order matters: the callback runs only after snapTo returns with the drawer closed.
    drawerState.snapTo(DrawerValue.Closed)
    onNavigateToDevices()
}
