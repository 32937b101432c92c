package com.welritor.openkiwi.ui.chat

import com.welritor.openkiwi.ui.components.MessageUiModel

internal class IndexedGroupKeyFunction(
                private val key: (List<MessageUiModel>) -> Any,
                private val items: List<List<MessageUiModel>>,
            ) : (Int) -> Any {
                /**
                 * Looks up the key of the whole message group at this index.
                 */
                override fun invoke(index: Int): Any = key(items[index])
            }
