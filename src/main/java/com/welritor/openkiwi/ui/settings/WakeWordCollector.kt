/*
 * Copies each wake word string that a collected flow emits into the Compose state.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class WakeWordCollector(private val wakeWord: MutableState<String>) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        wakeWord.value = value
    }
}
