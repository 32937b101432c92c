package com.welritor.openkiwi.ui.workspace

import androidx.compose.runtime.Composable
import com.welritor.openkiwi.core.workspace.AgentWorkspace

@Composable
fun WorkspaceScreen(workspace: AgentWorkspace, onBack: () -> Unit) {
    TODO("Terminal, Workspace and Canvas")
}
