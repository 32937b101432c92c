package com.welritor.openkiwi.ui.chat

import com.welritor.openkiwi.ui.components.MessageUiModel

internal class IndexedGroupContentTypeFunction(
                private val contentType: (List<MessageUiModel>) -> Any?,
                private val items: List<List<MessageUiModel>>,
            ) : (Int) -> Any? {
                /**
                 * The content type is computed per group, so each group counts as one list item.
                 */
                override fun invoke(index: Int): Any? = contentType(items[index])
            }
