/*
 * Renders a plus icon button that opens the add-server dialog by setting the shared showAddDialog
 * state to true; Content is a RowScope extension, so it can only be called inside a row scope.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class ShowAddDialogIconButton(
    private val showAddDialog: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
        IconButton(onClick = { showAddDialog.value = true }) {
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = "Add MCP Server",
            )
        }
    }
}
