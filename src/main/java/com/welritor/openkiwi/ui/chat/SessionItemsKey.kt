package com.welritor.openkiwi.ui.chat

import com.welritor.openkiwi.data.local.entity.SessionEntity

class SessionItemsKey(
    private val key: (SessionEntity) -> String,
    private val items: List<SessionEntity>,
) : (Int) -> Any {
    /**
     * p1 must be a valid index into items, otherwise this throws IndexOutOfBoundsException.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
