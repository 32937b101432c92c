/*
 * Confirm button for a manual add-device dialog: a click passes the shared name, host and port
 * states to the view model, then hides the dialog through the shared flag.
 */
package com.welritor.openkiwi.ui.devices

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AddDeviceButton(
    private val model: DeviceViewModel,
    private val name: MutableState<String>,
    private val host: MutableState<String>,
    private val port: MutableState<String>,
    private val showAddDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Button(
            onClick = {
                // Falls back to the SSH port when the entered port isn't a number
                model.addManualDevice(
                    name = name.value,
                    host = host.value,
                    port = port.value.toIntOrNull() ?: 22
                )
                showAddDialog.value = false
            },
            enabled = name.value.isNotBlank() && host.value.isNotBlank()
        ) { Text("Add") }
    }
}
