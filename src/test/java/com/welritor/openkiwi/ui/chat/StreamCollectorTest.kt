/*
 * Feeds raw chunk strings into StreamCollector and reads the ChatViewModel state it updates. This
 * checks how reasoning, reply text and tool call markers are split apart. state builds a new view
 * model and collector on every call, so each case starts from empty state. The two regexes capture
 * a tool call's name and a tool result's status.
 */
package com.welritor.openkiwi.ui.chat

import com.welritor.openkiwi.container
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class StreamCollectorTest {
    private fun state(vararg chunks: String): ChatUiState = runBlocking {
        val vm = ChatViewModel(RuntimeEnvironment.getApplication(), container.chatRepository, container.agentEngine)
        val collector = StreamCollector(
            Regex("^\\[tool_call:([^\\]]+)]"), Regex("^\\[tool_result:(\\w+):"), StringBuilder(), vm, Ref.IntRef(),
            Ref.IntRef(), this, mutableListOf(), StringBuilder(), Ref.BooleanRef(),
        )
        chunks.forEach { collector.emit(it) }
        vm._uiState.value
    }

    @Test
    fun reasoningStaysApartFromTheText() {
        // Chunks with the §T§ prefix join into thinking, and redacted_thinking tags do the same. A
        // tag left unclosed keeps everything after it as thinking and leaves the content empty.
        state("§T§weigh", "§T§ing", "Hello", " there").let {
            assertEquals("weighing" to "Hello there", it.thinking to it.content)
        }
        state("<redacted_thinking>plan</redacted_thinking>", "Answer").let {
            assertEquals("plan" to "Answer", it.thinking to it.content)
        }
        state("<redacted_thinking>still thinking").let {
            assertEquals("still thinking" to "", it.thinking to it.content)
        }
    }

    @Test
    fun toolCallMarkersSetStatusAndPhase() {
        // A failure result marks the call failed, and the call's JSON args are parsed. The phase
        // label shows ✗ with the tool name, and iteration counts 1.
        state("[tool_call:save_memory]\n{\"content\":\"x\"}", "[tool_result:failure:save_memory]\nboom").let {
            assertEquals(listOf("save_memory" to "failure"), it.toolCalls.map { c -> c.name to c.status })
            assertEquals("x", it.toolCalls[0].args!!["content"].toString().trim('"'))
            assertEquals("✗ save_memory · 继续分析…" to 1, it.agentPhaseLabel to it.iteration)
        }
    }
}
