/*
 * Shows the task screen with a view model fed by the database's audit log DAO, and returns through
 * the shared back action.
 */
package com.welritor.openkiwi.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welritor.openkiwi.di.AppContainer
import com.welritor.openkiwi.ui.task.TaskScreen
import com.welritor.openkiwi.ui.task.TaskViewModel

@Suppress("unused")
class TaskDestination(
    private val container: AppContainer,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // The factory is used only when the owning back stack entry holds no TaskViewModel yet;
        // later compositions reuse that instance and the DAO it was given.
        val viewModel: TaskViewModel = viewModel(
            factory = TaskViewModel.Factory(container.database.auditLogDao())
        )
        val onBack = remember(navController) {
            { navController.backAndReopenDrawer() }
        }
        TaskScreen(
            viewModel = viewModel,
            onBack = onBack,
        )
    }
}
