/*
 * Copies each Boolean that a collected flow emits into the voice-wake enabled Compose state.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class VoiceWakeEnabledCollector(private val enabled: MutableState<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        enabled.value = value
    }
}
