/*
 * Renders a Save text button that, on click, reads the current values of the four shared mutable
 * states and passes them as a new server config to onSave.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welritor.openkiwi.core.mcp.McpServerConfig
import com.welritor.openkiwi.core.mcp.TransportType

@Suppress("FunctionName")
internal class AddMcpServerDialogButton(
    private val onSave: (McpServerConfig) -> Unit,
    private val name: MutableState<String>,
    private val transportType: MutableState<TransportType>,
    private val url: MutableState<String>,
    private val command: MutableState<String>,
) {
    @Composable
    fun Content() {
        TextButton(
            onClick = {
                if (name.value.isNotBlank()) {
                    onSave(
                        McpServerConfig(
                            name = name.value,
                            transportType = transportType.value,
                            url = url.value,
                            command = command.value,
                        ),
                    )
                }
            },
        ) {
            Text("Save")
        }
    }
}
