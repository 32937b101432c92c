/*
 * Builds the skills destination: a view model made from the container's skillManager and
 * openClawSkillRegistry, plus a back callback, both rendered by SkillsScreen.
 */
package com.welritor.openkiwi.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.welritor.openkiwi.di.AppContainer
import com.welritor.openkiwi.ui.skills.SkillsScreen
import com.welritor.openkiwi.ui.skills.SkillsViewModel

/** Skills screen. Back reopens the drawer. */
@Composable
internal fun AnimatedContentScope.SkillsRouteContent(
    container: AppContainer,
    navController: NavHostController,
) {
    val vm: SkillsViewModel = viewModel(
        factory = SkillsViewModel.Factory(
            container.skillManager,
            container.openClawSkillRegistry,
        ),
    )
    // Remembered with navController as its key, so the lambda survives recomposition and is
    // recreated only when a different controller is passed in.
    val onBack = remember(navController) { { navController.backAndReopenDrawer() } }
    SkillsScreen(vm, onBack)
}
