/*
 * Renders the canvas screen as a navigation destination, passing it only a back action built from
 * the navigation controller.
 */
package com.welritor.openkiwi.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welritor.openkiwi.ui.canvas.CanvasScreen

@Suppress("unused")
class CanvasDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // Keyed on navController, so recompositions hand the screen the same lambda rather than a
        // new one.
        val onBack = remember(navController) {
            { navController.backAndReopenDrawer() }
        }
        CanvasScreen(
            onBack = onBack,
        )
    }
}
