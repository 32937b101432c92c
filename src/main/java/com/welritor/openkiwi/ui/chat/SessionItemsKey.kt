package com.welritor.openkiwi.ui.chat

import com.welritor.openkiwi.data.local.entity.SessionEntity

class SessionItemsKey(
    private val key: (SessionEntity) -> String,
    private val items: List<SessionEntity>,
) : (Int) -> Any {
    /**
     * index must be a valid index into items, otherwise this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
