/*
 * Closes the drawer with no animation, then hands control to the recipes navigation callback.
 */
package com.welritor.openkiwi.ui.chat

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue

internal suspend fun closeDrawerThenNavigateToRecipes(
    drawerState: DrawerState,
    onNavigateToRecipes: () -> Unit,
) {
    drawerState.snapTo(DrawerValue.Closed)
    onNavigateToRecipes()
}
