package com.welritor.openkiwi.ui.terminal

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.welritor.openkiwi.core.terminal.TerminalSessionManager

/** The terminal's text colour. */
val termText = Color(0xFFD0D0D0)

/** The colour of the terminal's prompt. */
val termPrompt = Color(0xFF7CC35A)

/** A shell session: commands and their output. */
class TerminalViewModel(private val terminalSessionManager: TerminalSessionManager) : ViewModel() {
    class Factory(private val terminalSessionManager: TerminalSessionManager) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = TerminalViewModel(terminalSessionManager) as T
    }
}

@Composable
fun TerminalScreen(vm: TerminalViewModel, onBack: () -> Unit) {
    TODO("Terminal, Workspace and Canvas")
}
