/*
 * Mirrors each String the collected flow emits into the given MutableState, replacing the previous
 * value.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class FeishuAppSecretCollector(
    private val state: MutableState<String>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        state.value = value
    }
}
