/*
 * Flow collector that writes each emitted enabled flag into Compose state, replacing the previous
 * value.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class NotificationEnabledCollector(
    private val enabled: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        enabled.value = value
    }
}
