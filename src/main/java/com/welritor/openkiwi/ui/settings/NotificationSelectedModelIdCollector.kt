/*
 * Flow collector that writes each emitted selected model ID into Compose state, replacing any
 * earlier value.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class NotificationSelectedModelIdCollector(
    private val selectedModelId: MutableState<String>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        selectedModelId.value = value
    }
}
