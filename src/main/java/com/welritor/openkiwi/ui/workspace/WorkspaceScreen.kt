/*
 * Lists the agent workspace's files and lets the user open one to read it or edit it. Three pieces
 * of local state drive it: open is the file name or null, editing says whether the text field is
 * shown, and text is the file content. Opening a file reads it into text, the edit button switches
 * to a text field, and save writes text back and returns to reading. Back from a file, by system
 * back or the top bar, only closes it, and unsaved edits are not written.
 */
package com.welritor.openkiwi.ui.workspace

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welritor.openkiwi.core.workspace.AgentWorkspace

/** The workspace's files; one opens to read, the edit button to edit until saved. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkspaceScreen(workspace: AgentWorkspace, onBack: () -> Unit) {
    // Null means the file list is shown; otherwise it is the name passed to read and write.
    var open by remember { mutableStateOf<String?>(null) }
    var editing by remember { mutableStateOf(false) }
    // Filled only when a file is opened, and written back only by the save button.
    var text by remember { mutableStateOf("") }
    // Resets both flags together so a file reopened later starts in read mode; text keeps its
    // content until the next open replaces it.
    val close = {
        open = null
        editing = false
    }
    // Takes system back only while a file is open; on the list, back goes to whoever handles it
    // next.
    BackHandler(open != null, close)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(open ?: "工作区") },
                navigationIcon = { IconButton(if (open == null) onBack else close, content = WorkspaceScreenComposableSingletons.backIcon) },
                actions = {
                    val name = open ?: return@TopAppBar
                    if (editing) {
                        // Saves under the open name and leaves edit mode, so the saved text is
                        // then shown read-only.
                        IconButton({ workspace.write(name, text); editing = false }, content = WorkspaceScreenComposableSingletons.saveIcon)
                    } else {
                        // Only switches mode; text already holds the file, so the field starts
                        // with its content.
                        IconButton({ editing = true }, content = WorkspaceScreenComposableSingletons.editIcon)
                    }
                },
            )
        },
    ) { padding ->
        val modifier = Modifier.fillMaxSize().padding(padding).padding(12.dp)
        // The order matters: with no file open the list shows even if editing were true.
        when {
            // The list is taken from names() on each composition of this branch, after the header
            // item.
            open == null -> LazyColumn(modifier) {
                item(content = WorkspaceScreenComposableSingletons.fileListHeader)
                items(workspace.names()) { name ->
                    ListItem({ Text(name) }, Modifier.clickable { text = workspace.read(name); open = name })
                }
            }
            // Edits change only text in memory until save.
            editing -> OutlinedTextField(text, { text = it }, modifier)
            else -> Text(text, modifier.verticalScroll(rememberScrollState()))
        }
    }
}
