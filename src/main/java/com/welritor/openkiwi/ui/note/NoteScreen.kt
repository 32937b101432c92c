package com.welritor.openkiwi.ui.note

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.ViewModel
import com.welritor.openkiwi.data.local.entity.NoteEntity

private const val NOTES_ISSUE =
    "Notes from notifications, clipboard actions, proactive messages; the Schedule and Recipes screens"

/** Notes made from notifications: pending and processed. */
class NoteViewModel : ViewModel() {
    fun markProcessed(id: Long): Unit = TODO(NOTES_ISSUE)

    fun dismiss(id: Long): Unit = TODO(NOTES_ISSUE)

    fun delete(id: Long): Unit = TODO(NOTES_ISSUE)
}

@Composable
fun NoteCard(note: NoteEntity, isPending: Boolean, onMarkProcessed: () -> Unit, onDismiss: () -> Unit, onDelete: () -> Unit) {
    TODO(NOTES_ISSUE)
}

@Composable
fun PendingTabLabel(pending: State<List<NoteEntity>>) {
    TODO(NOTES_ISSUE)
}

@Composable
fun ProcessedTabLabel(processed: State<List<NoteEntity>>) {
    TODO(NOTES_ISSUE)
}
