/*
 * Hosts the workspace screen, handing it the container's agent workspace and a back action
 * remembered against the navigation controller.
 */
package com.welritor.openkiwi.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welritor.openkiwi.di.AppContainer
import com.welritor.openkiwi.ui.workspace.WorkspaceScreen

@Suppress("unused")
class WorkspaceDestination(
    private val container: AppContainer,
    private val navController: NavHostController,
) {
    @Suppress("ComposableReceiverCapture")
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // Keyed on navController, so the lambda is rebuilt only if a different controller is
        // supplied.
        val onBack = remember(navController) {
            { navController.backAndReopenDrawer() }
        }
        WorkspaceScreen(
            workspace = container.agentWorkspace,
            onBack = onBack,
        )
    }
}
