/*
 * Copies each String a flow emits into a Compose MutableState, so composables reading it
 * recompose.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class FeishuAppIdCollector(
    private val state: MutableState<String>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        state.value = value
    }
}
