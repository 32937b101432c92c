/*
 * Renders one row of a lazy list by looking up the note at the given index, building its three
 * action callbacks and passing them with the note to NoteCard. The shared selected-tab state tells
 * the card whether it is shown in the pending view.
 */
package com.welritor.openkiwi.ui.note

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import com.welritor.openkiwi.data.local.entity.NoteEntity

internal class NoteItemContent(
    private val items: List<NoteEntity>,
    private val viewModel: NoteViewModel,
    private val selectedTab: MutableIntState,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val note = items[index]
        // Only tab 0 counts as pending; any other value gives false.
        val isPending = selectedTab.intValue == 0
        // Keyed on view model and note, so each callback keeps its identity across recompositions
        // and is rebuilt only when either key changes.
        val onMarkProcessed = remember(viewModel, note) { NoteMarkProcessedAction(viewModel, note) }
        val onDismiss = remember(viewModel, note) { NoteDismissAction(viewModel, note) }
        val onDelete = remember(viewModel, note) { NoteDeleteAction(viewModel, note) }

        NoteCard(
            note = note,
            isPending = isPending,
            onMarkProcessed = onMarkProcessed,
            onDismiss = onDismiss,
            onDelete = onDelete,
        )
    }

}
