/*
 * Turns an (action, text) pair into a chat prompt and sends it through the view model; blank text
 * sends nothing.
 */
package com.welritor.openkiwi.ui.chat

import kotlinx.coroutines.flow.FlowCollector

internal class ActionPromptCollector(private val viewModel: ChatViewModel) : FlowCollector<Pair<String, String>> {
    override suspend fun emit(value: Pair<String, String>) {
        val (action, raw) = value
        if (raw.isBlank()) return
        // The three known actions wrap the text in a fixed instruction and keep its first 6000 or
        // 8000 characters; any other action sends the text unchanged.
        val prompt = when (action) {
            "translate" -> "请翻译下面内容（若主要为中文则译为英文，否则译为中文）：\n" + raw.take(6000)
            "analyze" -> "请简要分析以下剪贴板内容：\n```\n" + raw.take(8000) + "\n```"
            "search" -> "请对以下内容做要点摘要，并说明可能相关的搜索关键词：\n" + raw.take(6000)
            else -> raw
        }
        viewModel.sendMessage(prompt)
    }
}
