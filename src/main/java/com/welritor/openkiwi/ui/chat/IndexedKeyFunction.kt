/*
 * Turns a per-message key lambda into one keyed by index, resolving each index against the held
 * message list first.
 */
package com.welritor.openkiwi.ui.chat

import com.welritor.openkiwi.ui.components.MessageUiModel

internal class IndexedKeyFunction(
                private val key: (MessageUiModel) -> Any,
                private val items: List<MessageUiModel>,
            ) : (Int) -> Any {
                override fun invoke(index: Int): Any = key(items[index])
            }
