/*
 * A no-argument callback that, when invoked, has the view model delete the captured note by its
 * id.
 */
package com.welritor.openkiwi.ui.note

import com.welritor.openkiwi.data.local.entity.NoteEntity

internal class NoteDeleteAction(
    private val viewModel: NoteViewModel,
    private val note: NoteEntity,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.delete(note.id)
    }

}
