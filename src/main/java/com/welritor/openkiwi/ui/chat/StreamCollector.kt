/*
 * Consumes streamed model output chunk by chunk during a send and keeps the view model's UI state
 * in step. Each chunk is handled as a thinking delta, a tool-call start, a tool result or reply
 * text, in that priority. The builders, counters and tool list are passed in and shared across all
 * chunks of one send, so the collector mutates them instead of holding its own state. Reply text
 * is sanitized, and when no marker thinking has arrived it is split around <redacted_thinking>
 * tags.
 */
package com.welritor.openkiwi.ui.chat

import com.welritor.openkiwi.core.agent.THINKING_MARKER
import com.welritor.openkiwi.util.VendorResponseSanitizer

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonObject

/**
 * [ChatViewModel.sendMessage] 中对流式输出的收集。
 */
internal class StreamCollector(
    private val callingRegex: Regex,
    private val resultRegex: Regex,
    private val thinkingBuilder: StringBuilder,
    private val viewModel: ChatViewModel,
    private val toolCallCount: Ref.IntRef,
    private val iteration: Ref.IntRef,
    private val scope: CoroutineScope,
    private val toolCalls: MutableList<ToolCallStatus>,
    private val textBuilder: StringBuilder,
    private val hasEmittedText: Ref.BooleanRef,
) : FlowCollector<String> {
    override suspend fun emit(chunk: String) {
        // Both regexes run on every chunk, but a thinking-marker prefix takes priority over either
        // match.
        val callingMatch = callingRegex.find(chunk)
        val resultMatch = resultRegex.find(chunk)
        if (chunk.startsWith(THINKING_MARKER)) {
            val thinkingDelta = chunk.removePrefix(THINKING_MARKER)
            thinkingBuilder.append(thinkingDelta)
            // 阶段提示已是"推理中…"时不再重复设置
            if (viewModel._uiState.value.agentPhaseLabel != "推理中…") {
                viewModel.setPhase(iteration, "推理中…")
            }
            viewModel._uiState.value = viewModel._uiState.value.copy(thinking = thinkingBuilder.toString())
        } else if (callingMatch != null) {
            // Group 1 of the calling pattern is taken as the tool name.
            val name = callingMatch.groupValues[1]
            toolCallCount.element += 1
            // The shown iteration equals the running call count, so the third tool call in a send
            // shows iteration 3.
            iteration.element = toolCallCount.element
            // Arguments come only from the chunk's second line, and only when it starts with '{'
            // and parses as a JSON object; otherwise args stay null.
            val paramsJson = chunk.lines().getOrNull(1)?.trim()?.let { jsonLine ->
                if (jsonLine.startsWith("{")) (runCatching { viewModelJson.parseToJsonElement(jsonLine) as? JsonObject }.getOrNull())
                else null
            }
            // Added as running so that a later result chunk can find it with indexOfLast.
            toolCalls.add(ToolCallStatus(name = name, status = "running", args = paramsJson))
            viewModel.setPhase(iteration, "调用工具 · $name")
            // toList publishes a snapshot, so later in-place edits of toolCalls do not alter state
            // that was already emitted.
            viewModel._uiState.value = viewModel._uiState.value.copy(
                toolCalls = toolCalls.toList(),
                content = textBuilder.toString(),
                iteration = iteration.element,
            )
        } else if (resultMatch != null) {
            // Group 1 is the status; only "success" gets a check mark, and any other value gets a
            // cross.
            val status = resultMatch.groupValues[1]
            // 更新最后一个 running 工具的状态，并回告进度
            val idx = toolCalls.indexOfLast { it.status == "running" }
            // With no running call, the status is discarded but the state is still republished.
            if (idx >= 0) {
                val name = toolCalls[idx].name
                toolCalls[idx] = toolCalls[idx].copy(status = status)
                val mark = if (status == "success") "✓" else "✗"
                viewModel.setPhase(iteration, "$mark $name · 继续分析…")
            }
            viewModel._uiState.value = viewModel._uiState.value.copy(
                toolCalls = toolCalls.toList(),
                content = textBuilder.toString(),
            )
        } else {
            // 追加正文并去除其中的伪函数调用块
            textBuilder.append(chunk)
            // The sanitized text replaces the builder only when its length differs from the
            // builder's.
            textBuilder.toString()
                .let { VendorResponseSanitizer.stripPseudoFunctionCallBlocks(it) }
                .takeIf { it.length != textBuilder.length }
                ?.let { textBuilder.clear(); textBuilder.append(it) }
            // 第一个非空正文到达时更新一次阶段提示：有过工具调用则为"整理回复…"，
            // 否则清空。之后的 token 不再更新。
            if (!hasEmittedText.element && textBuilder.isNotBlank()) {
                hasEmittedText.element = true
                viewModel.setPhase(iteration, if (toolCallCount.element > 0) "整理回复…" else "")
            }
            // 提取 <redacted_thinking> 标签中的思考内容，不显示在正文中（含未闭合情况）
            val displayText = textBuilder.toString()
            // Once marker-based thinking exists, the text is shown as is and tag parsing is
            // skipped.
            if (thinkingBuilder.isNotEmpty()) {
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    content = displayText,
                )
            } else {
                // The offsets 19 and 20 below are the lengths of the opening and closing tags.
                val thinkingOpen = displayText.indexOf("<redacted_thinking>")
                val thinkingClose = displayText.indexOf("</redacted_thinking>")
                if (thinkingOpen != -1) {
                    if (thinkingClose != -1) {
                        // For "<redacted_thinking>plan</redacted_thinking> Hi", thinking becomes
                        // "plan" and content "Hi"; any text before the opening tag is dropped.
                        val thinking = displayText.substring(thinkingOpen + 19, thinkingClose).trim()
                        val textWithoutThinking = displayText.substring(thinkingClose + 20).trimStart()
                        viewModel._uiState.value = viewModel._uiState.value.copy(
                            content = textWithoutThinking,
                            thinking = thinking,
                        )
                    } else {
                        // While the closing tag has not streamed in yet, everything after the
                        // opening tag counts as thinking.
                        val thinking = displayText.substring(thinkingOpen + 19).trim()
                        viewModel._uiState.value = viewModel._uiState.value.copy(
                            content = "", // 暂无正文，只显示思考
                            thinking = thinking,
                        )
                    }
                } else {
                    viewModel._uiState.value = viewModel._uiState.value.copy(
                        content = displayText,
                    )
                }
            }
        }
    }
}
