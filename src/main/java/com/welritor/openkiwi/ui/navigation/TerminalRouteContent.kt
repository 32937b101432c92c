/*
 * Builds the terminal destination: a view model over the container's terminal session manager,
 * plus a back callback, both rendered by TerminalScreen.
 */
package com.welritor.openkiwi.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.welritor.openkiwi.di.AppContainer
import com.welritor.openkiwi.ui.terminal.TerminalScreen
import com.welritor.openkiwi.ui.terminal.TerminalViewModel

/** Terminal screen. Back reopens the drawer. */
@Composable
internal fun AnimatedContentScope.TerminalRouteContent(
    container: AppContainer,
    navController: NavHostController,
) {
    // Scoped to the current ViewModelStoreOwner, so recomposition gets back the same
    // TerminalViewModel; the factory runs only when none exists yet.
    val vm: TerminalViewModel = viewModel(
        factory = TerminalViewModel.Factory(
            container.terminalSessionManager,
        ),
    )
    val onBack = remember(navController) { { navController.backAndReopenDrawer() } }
    TerminalScreen(vm, onBack)
}
