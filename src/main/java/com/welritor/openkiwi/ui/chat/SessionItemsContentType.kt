/*
 * Turns a list index into a content type by applying the function to the session at that index.
 */
package com.welritor.openkiwi.ui.chat

import com.welritor.openkiwi.data.local.entity.SessionEntity

class SessionItemsContentType(
    private val contentType: (SessionEntity) -> String?,
    private val items: List<SessionEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
