/*
 * Draws one entry of a lazy chat list in which each entry is a group of messages. The index picks
 * a group, and each message in it becomes a bubble stacked in a column. The callbacks captured at
 * construction are passed through to the bubbles.
 */
package com.welritor.openkiwi.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welritor.openkiwi.ui.components.MessageBubble
import com.welritor.openkiwi.ui.components.MessageUiModel

internal class IndexedColumnItemContent(
                private val items: List<List<MessageUiModel>>,
                private val onRetry: (MessageUiModel) -> Unit,
                private val onBranch: (MessageUiModel) -> Unit,
                private val onEditAsDraft: (MessageUiModel) -> Unit,
                private val onOpenArtifact: (MessageUiModel) -> Unit,
                private val onShareArtifact: (MessageUiModel) -> Unit,
                private val onOpenCanvas: () -> Unit,
            ) {
                @Composable
                fun invoke(
                    scope: LazyItemScope,
                    index: Int,
                ) {
                    // The index must lie within items; a value outside it throws
                    // IndexOutOfBoundsException.
                    val group = items[index]
                    Column {
                        // Retry and branch are offered only when the role is exactly ASSISTANT,
                        // and other roles get null for both. Edit, artifact and canvas actions go
                        // to every message.
                        group.forEach { message ->
                            MessageBubble(
                                message = message,
                                onRetry = if (message.role == "ASSISTANT") onRetry else null,
                                onBranch = if (message.role == "ASSISTANT") onBranch else null,
                                onEditAsDraft = onEditAsDraft,
                                onOpenArtifact = onOpenArtifact,
                                onShareArtifact = onShareArtifact,
                                onOpenCanvas = onOpenCanvas,
                            )
                        }
                        // The 8dp gap follows each group, so an empty group still draws this
                        // spacer alone.
                        Spacer(Modifier.height(8.dp))
                    }
                }
            }
