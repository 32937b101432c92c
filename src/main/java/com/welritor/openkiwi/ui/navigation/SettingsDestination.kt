/*
 * Hosts the settings screen and turns its three callbacks into navigation: back, the model_config
 * route and the plugins route.
 */
package com.welritor.openkiwi.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welritor.openkiwi.ui.settings.SettingsScreen

@Suppress("unused")
class SettingsDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        val onBack = remember(navController) {
            { navController.backAndReopenDrawer() }
        }
        // Remembered like onBack, so the screen gets a stable lambda; onPlugins below is built
        // inline on every composition instead.
        val onModelConfig = remember(navController) {
            { navController.navigate("model_config") }
        }
        SettingsScreen(
            onBack = onBack,
            onModelConfig = onModelConfig,
            onPlugins = { navController.navigate("plugins") },
        )
    }
}
