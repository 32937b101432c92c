/*
 * Hosts the MCP settings screen as a navigation destination, wiring it to the MCP manager and
 * server repository taken from the app container, plus a remembered back action.
 */
package com.welritor.openkiwi.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welritor.openkiwi.di.AppContainer
import com.welritor.openkiwi.ui.settings.McpSettingsScreen

@Suppress("unused")
class McpSettingsDestination(
    private val container: AppContainer,
    private val navController: NavHostController,
) {
    @Suppress("ComposableReceiverCapture")
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        val onBack = remember(navController) {
            { navController.backAndReopenDrawer() }
        }
        // The container supplies both collaborators; this destination only passes them through to
        // the screen.
        McpSettingsScreen(
            mcpManager = container.mcpManager,
            mcpServerRepository = container.mcpServerRepository,
            onBack = onBack,
        )
    }
}
