/*
 * Builds the memory destination: a view model made from the memory manager and the database's
 * memory DAO, plus a back callback, both rendered by MemoryScreen.
 */
package com.welritor.openkiwi.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.welritor.openkiwi.di.AppContainer
import com.welritor.openkiwi.ui.memory.MemoryScreen
import com.welritor.openkiwi.ui.memory.MemoryViewModel

/** Memory screen. Back reopens the drawer. */
@Composable
internal fun AnimatedContentScope.MemoryRouteContent(
    container: AppContainer,
    navController: NavHostController,
) {
    // The factory is consulted only when the current ViewModelStoreOwner holds no MemoryViewModel
    // yet; otherwise the existing one is returned and these arguments go unused.
    val vm: MemoryViewModel = viewModel(
        factory = MemoryViewModel.Factory(
            container.memoryManager,
            container.database.memoryDao(),
        ),
    )
    val onBack = remember(navController) { { navController.backAndReopenDrawer() } }
    MemoryScreen(vm, onBack)
}
