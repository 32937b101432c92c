/*
 * Adapts a per-note content-type function to the index-based form by reading the note at each
 * index from items.
 */
package com.welritor.openkiwi.ui.note

import com.welritor.openkiwi.data.local.entity.NoteEntity

internal class NoteItemContentTypeLambda(
    private val contentType: Function1<NoteEntity, Any?>,
    private val items: List<NoteEntity>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])

}
