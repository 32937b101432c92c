/*
 * Builds the device destination: a view model created from the container's device discovery and
 * USB host manager, a back callback, and the container's companion server, all passed to
 * DeviceScreen.
 */
package com.welritor.openkiwi.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.welritor.openkiwi.di.AppContainer
import com.welritor.openkiwi.ui.devices.DeviceScreen
import com.welritor.openkiwi.ui.devices.DeviceViewModel

/** Device screen with the companion server. Back reopens the drawer. */
@Composable
internal fun AnimatedContentScope.DeviceRouteContent(
    container: AppContainer,
    navController: NavHostController,
) {
    val vm: DeviceViewModel = viewModel(
        factory = DeviceViewModel.Factory(
            container.deviceDiscovery,
            container.usbHostManager,
        ),
    )
    // Kept across recompositions and rebuilt only when navController changes, so DeviceScreen
    // receives the same lambda instance each time.
    val onBack = remember(navController) { { navController.backAndReopenDrawer() } }
    DeviceScreen(vm, onBack, container.companionServer)
}
