/*
 * Flow collector that copies each emitted auto-reply flag into Compose state, so the latest value
 * always wins.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class NotificationAutoReplyCollector(
    private val autoReply: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        autoReply.value = value
    }
}
