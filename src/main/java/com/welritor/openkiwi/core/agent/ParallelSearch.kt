/*
 * Runs memory search and tool-spec resolution at the same time as two async children of the
 * caller's scope, then returns both results as one pair with memory entries first.
 */
package com.welritor.openkiwi.core.agent

import com.welritor.openkiwi.core.memory.MemoryEntry
import com.welritor.openkiwi.core.model.ChatMessage
import com.welritor.openkiwi.core.model.ModelConfig
import com.welritor.openkiwi.core.model.ToolSpec

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Parallel memory search + tool resolution — launches both jobs in the
 * given scope and awaits them, memory search first.
 */
internal class ParallelSearch(
    private val engine: AgentEngine,
    private val userMessage: String,
    private val sessionId: String,
    private val config: ModelConfig,
    private val messages: MutableList<ChatMessage>,
    private val parasiticOn: Boolean
) {

    suspend operator fun invoke(
        scope: CoroutineScope
    ): Pair<List<MemoryEntry>, List<ToolSpec>> {
        // Memory search goes to the IO dispatcher, while tool resolution below goes to Default.
        val memJob = scope.async(Dispatchers.IO) {
            engine.memoryManager.searchMemories(userMessage, 5, sessionId)
        }
        val toolJob = scope.async(Dispatchers.Default) {
            engine.resolveAllToolSpecs(config, userMessage, messages, parasiticOn)
        }
        // Both jobs are already running, so awaiting memJob first does not hold up toolJob.
        return Pair(memJob.await(), toolJob.await())
    }
}
