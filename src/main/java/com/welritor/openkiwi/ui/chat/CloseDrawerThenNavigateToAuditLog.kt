/*
 * Snaps the drawer shut with no animation, then runs the callback that opens the audit log screen.
 */
package com.welritor.openkiwi.ui.chat

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue

internal suspend fun closeDrawerThenNavigateToAuditLog(
    drawerState: DrawerState,
    onNavigateToAuditLog: () -> Unit,
) {
    // snapTo jumps straight to the closed state, so the navigation below never waits on an
    // animation.
    drawerState.snapTo(DrawerValue.Closed)
    onNavigateToAuditLog()
}
