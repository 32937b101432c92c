/*
 * Draws two tabs that read and write the shared selectedTab state, with 0 for pending and 1 for
 * processed. Each tab's label gets the matching list state.
 */
package com.welritor.openkiwi.ui.note

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.welritor.openkiwi.data.local.entity.NoteEntity

internal class NoteScreenTabs(
    private val selectedTab: MutableIntState,
    private val pending: State<List<NoteEntity>>,
    private val processed: State<List<NoteEntity>>,
) {
    @Composable
    fun invoke() {
        Tab(
            selected = selectedTab.intValue == 0,
            onClick = remember { { selectedTab.intValue = 0 } },
            text = { PendingTabLabel(pending) },
        )
        Tab(
            selected = selectedTab.intValue == 1,
            onClick = remember { { selectedTab.intValue = 1 } },
            text = { ProcessedTabLabel(processed) },
        )
    }

}
