/*
 * A content-type function that returns null for every item, including null.
 */
package com.welritor.openkiwi.ui.note

internal object NoteItemsNullContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
