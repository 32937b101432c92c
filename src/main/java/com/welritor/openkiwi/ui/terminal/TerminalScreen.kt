/*
 * Runs shell commands in one named terminal session and shows an echo of each command, its
 * streamed output, a non-zero exit code or an error message as lines of monospaced text.
 * TerminalViewModel owns the only list of lines as a state flow: run appends the echoed command,
 * then appends output from a coroutine as the session reports it. TerminalScreen collects that
 * flow, scrolls to the newest line whenever the count changes, and sends the input field to run.
 * Clear empties only the list; newSession also ends the session under the same "terminal" key.
 */
package com.welritor.openkiwi.ui.terminal

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welritor.openkiwi.core.terminal.TerminalSessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

val termText = Color(0xFFD0D0D0)

/**
 * Used for the "$ " prompt before the input field and for every line that starts with "$ ", which
 * marks echoed commands.
 */
val termPrompt = Color(0xFF7CC35A)

private val termBg = Color(0xFF1A1A1A)

/** A shell session: commands and their output. */
class TerminalViewModel(private val terminalSessionManager: TerminalSessionManager) : ViewModel() {
    // Hands the session manager to each new TerminalViewModel; the cast is unchecked because it
    // returns a TerminalViewModel whatever modelClass is asked for.
    class Factory(private val terminalSessionManager: TerminalSessionManager) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = TerminalViewModel(terminalSessionManager) as T
    }

    // The whole transcript, oldest first; every update assigns a new list, so collectors see each
    // change.
    val lines = MutableStateFlow<List<String>>(emptyList())

    // A blank or whitespace-only command is dropped with nothing echoed. Otherwise the "$ command"
    // echo is appended at once, before the coroutine starts, so it always comes before that
    // command's output.
    fun run(command: String) {
        if (command.isBlank()) return
        lines.value += "$ $command"
        viewModelScope.launch {
            try {
                // Each output line is appended as the callback delivers it. The call returns the
                // exit code: 0 adds nothing, and any other value adds an "[退出码 N]" line, for
                // example "[退出码 127]".
                val code = terminalSessionManager.session("terminal").run(command) { lines.value += it }
                if (code != 0) lines.value += "[退出码 $code]"
            } catch (e: Exception) {
                // A thrown exception does not reach the UI; its message becomes one more line, and
                // "null" is shown if it has no message.
                lines.value += "出错：${e.message}"
            }
        }
    }

    // Clears only what is shown; the session and anything it holds stay alive.
    fun clear() {
        lines.value = emptyList()
    }

    // Ends the "terminal" session that run uses and then empties the transcript.
    fun newSession() {
        terminalSessionManager.endSession("terminal")
        clear()
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TerminalScreen(vm: TerminalViewModel, onBack: () -> Unit) {
    // Recomposes the screen each time the view model assigns a new line list.
    val lines by vm.lines.collectAsState()
    var input by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    // Keyed on the line count, so this runs again after each append and jumps to the last index,
    // for example to index 4 when there are 5 lines. The empty check is needed because after clear
    // the size is 0 and index -1 is not valid.
    LaunchedEffect(lines.size) { if (lines.isNotEmpty()) listState.scrollToItem(lines.size - 1) }
    val mono = TextStyle(color = termText, fontFamily = FontFamily.Monospace)
    Scaffold(
        containerColor = termBg,
        topBar = {
            TopAppBar(
                title = TerminalScreenComposableSingletons.title,
                navigationIcon = {
                    IconButton(onBack, Modifier.semantics { contentDescription = "返回" }, content = TerminalScreenComposableSingletons.backIcon)
                },
                actions = {
                    TextButton(vm::clear, content = TerminalScreenComposableSingletons.clearLabel)
                    IconButton(vm::newSession, Modifier.semantics { contentDescription = "新会话" }, content = TerminalScreenComposableSingletons.newSessionIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(termBg, titleContentColor = termText, navigationIconContentColor = termText),
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(8.dp)) {
            LazyColumn(Modifier.weight(1f), listState) {
                // Lines are styled by text alone, so an output line that happens to start with "$
                // " also gets the prompt colour.
                items(lines) { Text(it, style = if (it.startsWith("$ ")) mono.copy(color = termPrompt) else mono) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("$ ", style = mono.copy(color = termPrompt))
                BasicTextField(input, { input = it }, Modifier.weight(1f), textStyle = mono, singleLine = true, cursorBrush = SolidColor(termPrompt))
                // The field is emptied after every tap, even when run ignores blank input.
                IconButton({ vm.run(input); input = "" }, Modifier.semantics { contentDescription = "运行" }, content = TerminalScreenComposableSingletons.runIcon)
            }
        }
    }
}
