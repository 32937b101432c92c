package com.welritor.openkiwi.ui.chat

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue

/** Al cerrar el drawer se navega a voz. */
internal suspend fun closeDrawerThenNavigateToVoice(
    drawerState: DrawerState,
    onNavigateToVoice: () -> Unit,
) {
    // Closes instantly without animation; if this call is cancelled, voice navigation is skipped.
    drawerState.snapTo(DrawerValue.Closed)
    onNavigateToVoice()
}
