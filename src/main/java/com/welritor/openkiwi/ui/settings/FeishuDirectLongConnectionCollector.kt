/*
 * Writes each Boolean a collected flow emits into a MutableState, so only the latest emission is
 * kept.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class FeishuDirectLongConnectionCollector(
    private val state: MutableState<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        state.value = value
    }
}
