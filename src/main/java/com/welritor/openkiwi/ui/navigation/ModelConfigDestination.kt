/*
 * Shows the model configuration screen, backed by a view model built from the container's model
 * manager, and leaves it by popping the back stack.
 */
package com.welritor.openkiwi.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welritor.openkiwi.di.AppContainer
import com.welritor.openkiwi.ui.model.ModelConfigScreen
import com.welritor.openkiwi.ui.model.ModelConfigViewModel

@Suppress("unused")
class ModelConfigDestination(
    private val container: AppContainer,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // The factory runs only when the current ViewModelStoreOwner, normally this back stack
        // entry, has no instance yet, so the view model survives recomposition.
        val viewModel: ModelConfigViewModel = viewModel(
            factory = ModelConfigViewModel.Factory(container.modelManager)
        )
        val onBack = remember(navController) {
            { navController.popBackStack(); Unit }
        }
        ModelConfigScreen(
            viewModel = viewModel,
            onBack = onBack,
        )
    }
}
