/*
 * Animates the list back to its first item, suspending until done.
 */
package com.welritor.openkiwi.ui.chat

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollListToTop(listState: LazyListState) {
                listState.animateScrollToItem(0)
            }
