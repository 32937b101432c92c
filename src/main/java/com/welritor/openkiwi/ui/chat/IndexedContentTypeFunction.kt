/*
 * Adapts a per-message content-type lambda to take an index instead, reading the message from the
 * held list.
 */
package com.welritor.openkiwi.ui.chat

import com.welritor.openkiwi.ui.components.MessageUiModel

internal class IndexedContentTypeFunction(
                private val contentType: (MessageUiModel) -> Any?,
                private val items: List<MessageUiModel>,
            ) : (Int) -> Any? {
                override fun invoke(index: Int): Any? = contentType(items[index])
            }
