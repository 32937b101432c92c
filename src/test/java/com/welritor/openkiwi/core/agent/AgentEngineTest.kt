/*
 * Drives the agent engine directly against the LLM stub. It checks both the chunk strings each
 * turn emits and what the chat repository and database hold afterwards. Chunks starting with
 * THINKING_MARKER carry reasoning and all other chunks carry reply text or the [tool_call:...] and
 * [tool_result:...] markers. The tests cover both provider protocols, tool execution and the
 * iteration limit, cancelling a turn mid-stream, and how StreamChunkCollector merges tool call
 * fragments by their index.
 */
package com.welritor.openkiwi.core.agent

import com.welritor.openkiwi.container
import com.welritor.openkiwi.core.model.ChatRole
import com.welritor.openkiwi.core.model.FunctionCall
import com.welritor.openkiwi.core.model.ModelConfig
import com.welritor.openkiwi.core.model.StreamChoice
import com.welritor.openkiwi.core.model.StreamChunk
import com.welritor.openkiwi.core.model.StreamDelta
import com.welritor.openkiwi.core.model.StreamToolCall
import com.welritor.openkiwi.core.model.Usage
import com.welritor.openkiwi.useStubModel
import com.welritor.openkiwi.util.VendorResponseSanitizer
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class AgentEngineTest {
    private val engine get() = container.agentEngine

    private fun newSession() = runBlocking { container.chatRepository.createSession().id }

    /**
     * toList collects the whole flow, so this returns only after the engine has finished the turn.
     */
    private fun turn(sessionId: String, text: String) = runBlocking { engine.chat(sessionId, text).toList() }

    @Test
    fun bothProtocolsStreamReasoningApartAndSaveTheTurn() {
        for (provider in listOf(ModelConfig.PROVIDER_OPENAI, ModelConfig.PROVIDER_ANTHROPIC)) {
            // Each pass registers a new default config for the provider before it opens a fresh
            // session.
            useStubModel(provider)
            val session = newSession()
            val chunks = turn(session, "hello kiwi")
            val (thinking, text) = chunks.partition { it.startsWith(THINKING_MARKER) }
            // "hello kiwi" has 10 characters. The stub's answer states that count, and its
            // reasoning is expected to mention the same number.
            assertTrue(provider, thinking.joinToString("") { it.removePrefix(THINKING_MARKER) }.contains("10 characters"))
            assertEquals(provider, "You said: \"hello kiwi\" (10 characters).", text.joinToString(""))
            val saved = runBlocking { container.chatRepository.history(session) }
            // Exactly one user row and one assistant row are expected. The assistant content must
            // equal the joined non-reasoning chunks, which means reasoning text is not saved in
            // it.
            assertEquals(listOf(ChatRole.USER, ChatRole.ASSISTANT), saved.map { it.role })
            assertEquals(text.joinToString(""), saved.last().content)
        }
    }

    @Test
    fun toolCallRunsAndItsResultFeedsBackUntilTheLimit() {
        for (provider in listOf(ModelConfig.PROVIDER_OPENAI, ModelConfig.PROVIDER_ANTHROPIC)) {
            useStubModel(provider)
            // The stub answers "call tool NAME JSON" with a call to that tool. The assertions
            // expect the call marker to carry the arguments after a newline, followed by a success
            // result.
            val chunks = turn(newSession(), "call tool save_memory {\"content\":\"likes $provider kiwi\"}")
            assertTrue(chunks.any { it.startsWith("[tool_call:save_memory]\n{\"content\":\"likes $provider kiwi\"}") })
            assertTrue(chunks.any { it.startsWith("[tool_result:success:save_memory]") })
            // After the tool result is fed back, the next model answer is expected to quote it.
            assertTrue(chunks.joinToString("").contains("Tool save_memory returned"))
        }
        // With maxToolIterations 0, no [tool_call: marker appears and the reply says the tool is
        // not available. The memory table therefore keeps only the two entries saved by the loop
        // above, in provider order.
        useStubModel(maxToolIterations = 0)
        val chunks = turn(newSession(), "call tool save_memory {\"content\":\"never\"}")
        assertFalse(chunks.any { it.startsWith("[tool_call:") })
        assertTrue(chunks.joinToString("").contains("is not available"))
        val memories = runBlocking { container.database.memoryDao().getAll().map { it.content } }
        assertEquals(listOf("likes openai kiwi", "likes anthropic kiwi"), memories)
    }

    @Test
    fun stoppingKeepsWhatCame() {
        useStubModel()
        val session = newSession()
        val first = StringBuilder()
        runBlocking {
            launch {
                // cancel() cancels the launched coroutine at the first non-reasoning chunk. join
                // then returns once that cancellation has completed.
                engine.chat(session, "a long question to stop early").collect {
                    if (!it.startsWith(THINKING_MARKER)) {
                        first.append(it)
                        cancel()
                    }
                }
            }.join()
        }
        val saved = runBlocking { container.chatRepository.history(session) }
        assertEquals(ChatRole.ASSISTANT, saved.last().role)
        // The saved assistant row starts with what was collected and is shorter than the full
        // reply for the 29-character question, so the partial answer was kept.
        assertTrue(saved.last().content!!.startsWith(first.toString()))
        assertTrue(saved.last().content!!.length < "You said: \"a long question to stop early\" (29 characters).".length)
    }

    @Test
    fun toolCallFragmentsJoinInIndexOrder() = runBlocking {
        val acc = mutableMapOf<Int, ToolCallAccumulator>()
        // Fresh refs and builders are passed in. Only acc, the map keyed by tool call index, is
        // read afterwards.
        val collector = StreamChunkCollector(
            Ref.ObjectRef(), Ref.BooleanRef(), StringBuilder(), StringBuilder(), FlowCollector { }, StringBuilder(),
            StringBuilder(), VendorResponseSanitizer.StreamScrubber(), acc,
        )
        fun piece(index: Int, id: String, name: String, args: String) = StreamChunk(
            choices = listOf(StreamChoice(delta = StreamDelta(toolCalls = listOf(StreamToolCall(index, id, function = FunctionCall(name, args)))))),
            usage = Usage(1, 1, 2),
        )
        // Trace: index 1 arrives first as id "b", name "second", args {"x":. Index 0 then arrives
        // complete. Finally a piece for index 1 with empty id and name appends 1}. The merged call
        // at index 1 is expected to stay named "second" with the arguments {"x":1}.
        listOf(piece(1, "b", "second", "{\"x\":"), piece(0, "a", "first", "{}"), piece(1, "", "", "1}")).forEach { collector.emit(it) }
        // Sorted with EntryKeyComparator, the call from index 0 is expected to come first even
        // though it arrived second.
        val calls = acc.entries.sortedWith(EntryKeyComparator()).map { it.value }
        assertEquals(listOf("first" to "{}", "second" to "{\"x\":1}"), calls.map { it.name to it.arguments.toString() })
    }
}
