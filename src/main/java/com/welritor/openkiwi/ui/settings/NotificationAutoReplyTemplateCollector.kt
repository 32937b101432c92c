/*
 * Flow collector that overwrites Compose state with each emitted auto-reply template string,
 * keeping only the latest.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class NotificationAutoReplyTemplateCollector(
    private val autoReplyTemplate: MutableState<String>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        autoReplyTemplate.value = value
    }
}
