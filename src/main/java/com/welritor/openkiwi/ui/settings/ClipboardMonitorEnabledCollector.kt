/*
 * Pushes each Boolean a collected flow emits into a Compose MutableState, so readers of it
 * recompose.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class ClipboardMonitorEnabledCollector(
    private val enabled: MutableState<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        enabled.value = value
    }
}
