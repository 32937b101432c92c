/*
 * Copies each Int that a collected flow emits into a MutableIntState, which stores it without
 * boxing.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

internal class MaxContextMessagesCollector(private val maxContextMessages: MutableIntState) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        maxContextMessages.intValue = value
    }
}
