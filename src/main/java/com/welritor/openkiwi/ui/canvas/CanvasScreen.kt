package com.welritor.openkiwi.ui.canvas

import androidx.compose.runtime.Composable

@Composable
fun CanvasScreen(onBack: () -> Unit) {
    TODO("Terminal, Workspace and Canvas")
}
