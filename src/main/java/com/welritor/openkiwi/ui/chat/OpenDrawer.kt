/*
 * Opens the given drawer with its animation, suspending until it settles.
 */
package com.welritor.openkiwi.ui.chat

import androidx.compose.material3.DrawerState

internal suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
