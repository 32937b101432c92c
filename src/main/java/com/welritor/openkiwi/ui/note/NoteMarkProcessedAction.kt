/*
 * A no-argument callback that, when invoked, passes the captured note's id to the view model's
 * markProcessed.
 */
package com.welritor.openkiwi.ui.note

import com.welritor.openkiwi.data.local.entity.NoteEntity

internal class NoteMarkProcessedAction(
    private val viewModel: NoteViewModel,
    private val note: NoteEntity,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.markProcessed(note.id)
    }

}
