/*
 * Sends each non-blank emitted string to the view model as a chat message; blank ones are ignored.
 */
package com.welritor.openkiwi.ui.chat

import kotlinx.coroutines.flow.FlowCollector

internal class SendNonBlankProcessTextCollector(private val viewModel: ChatViewModel) : FlowCollector<String> {
    override suspend fun emit(text: String) {
        if (text.isNotBlank()) viewModel.sendMessage(text)
    }
}
