/*
 * Draws one entry of a lazy chat list chosen by index, picking among a thinking indicator, a rich
 * streaming view or a plain bubble. The choice rests on the message and on list-wide streaming
 * state held in the constructor, such as tool calls, agent log, phase, iteration and tool output.
 * This state is shared by every index the instance renders.
 */
package com.welritor.openkiwi.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.welritor.openkiwi.ui.components.MessageBubble
import com.welritor.openkiwi.ui.components.MessageUiModel

internal class IndexedItemContent(
                private val items: List<MessageUiModel>,
                private val waitingSeconds: Int,
                private val hasToolCalls: Boolean,
                private val guiAgentThinkingLog: String,
                private val activeToolCalls: List<ToolCallInfo>,
                private val agentPhaseLabel: String,
                private val agentIteration: Int,
                private val onUseStreamingAsDraft: (String) -> Unit,
                private val onStopGeneration: () -> Unit,
                private val isProcessing: Boolean,
                private val showDevWorkspace: Boolean,
                private val onOpenCanvas: () -> Unit,
                private val toolOutput: String,
            ) {
                @Composable
                fun invoke(
                    scope: LazyItemScope,
                    index: Int,
                ) {
                    val message = items[index]
                    when {
                        // This check comes first, so a placeholder row with this role shows the
                        // wait timer whatever its streaming flag.
                        message.role == "THINKING_INDICATOR" -> {
                            ThinkingIndicator(waitingSeconds = waitingSeconds)
                        }
                        // A streaming message gets the full view when tool calls exist, when its
                        // own thinking is non-blank, or when the shared agent log is non-blank;
                        // any one of these is enough.
                        message.isStreaming && (hasToolCalls || message.thinking.isNotBlank() || guiAgentThinkingLog.isNotBlank()) -> {
                            StreamingMessageWithToolCalls(
                                content = message.content,
                                thinking = message.thinking,
                                guiAgentLog = guiAgentThinkingLog,
                                toolCalls = activeToolCalls,
                                agentPhaseLabel = agentPhaseLabel,
                                agentIterationCount = agentIteration,
                                onUseStreamingAsDraft = onUseStreamingAsDraft,
                                onStopGeneration = onStopGeneration,
                                isProcessing = isProcessing,
                                showDevWorkspace = showDevWorkspace,
                                onOpenCanvas = onOpenCanvas,
                                toolOutput = toolOutput,
                            )
                        }
                        // Example: a streaming message with blank thinking, hasToolCalls false and
                        // an empty agent log falls through to a plain bubble. Messages that are
                        // not streaming draw nothing here.
                        message.isStreaming -> {
                            MessageBubble(message = message)
                        }
                        else -> { }
                    }
                }
            }
