/*
 * Turns a per-note key function into an index-based one by reading the note at each index from
 * items.
 */
package com.welritor.openkiwi.ui.note

import com.welritor.openkiwi.data.local.entity.NoteEntity

internal class NoteItemKeyLambda(
    private val key: Function1<NoteEntity, Any>,
    private val items: List<NoteEntity>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(items[index])

}
