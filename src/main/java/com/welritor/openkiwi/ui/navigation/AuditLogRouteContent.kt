/*
 * Builds the audit log destination: a view model fed by the database's audit log DAO and a back
 * callback, both handed to AuditLogScreen.
 */
package com.welritor.openkiwi.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.welritor.openkiwi.di.AppContainer
import com.welritor.openkiwi.ui.logs.AuditLogScreen
import com.welritor.openkiwi.ui.logs.AuditLogViewModel

/** Audit Log screen. Back reopens the drawer. */
@Composable
internal fun AnimatedContentScope.AuditLogRouteContent(
    container: AppContainer,
    navController: NavHostController,
) {
    // viewModel returns the instance already held by the current ViewModelStoreOwner, so the
    // factory and its DAO are used only when none exists yet.
    val vm: AuditLogViewModel = viewModel(
        factory = AuditLogViewModel.Factory(
            container.database.auditLogDao(),
        ),
    )
    val onBack = remember(navController) { { navController.backAndReopenDrawer() } }
    AuditLogScreen(vm, onBack)
}
