/*
 * Robolectric Compose tests that drive MainActivity as a user would: they run shell commands in
 * the terminal screen, send "call tool" chat messages that the LLM stub turns into terminal,
 * workspace and canvas tool calls, and check what the UI shows or what prompt reaches the stub.
 */
package com.welritor.openkiwi.ui.terminal

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.welritor.openkiwi.MainActivity
import com.welritor.openkiwi.container
import com.welritor.openkiwi.openDrawerEntry
import com.welritor.openkiwi.llmStub
import com.welritor.openkiwi.useStubModel
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TerminalWorkspaceCanvasTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Polls for up to 30 seconds, because command output and model replies arrive asynchronously;
     * waitUntil throws a timeout error if the text never appears.
     */
    private fun waitFor(text: String) = rule.waitUntil(30_000) { shown(text) }

    /**
     * Assumes exactly one editable text field is on screen, since onNode fails when several nodes
     * match; button is a content description.
     */
    private fun type(text: String, button: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithContentDescription(button).performClick()
    }

    @Test
    fun terminalRunsCommandsShowsFailuresAndClears() {
        rule.openDrawerEntry("终端")
        type("echo hello-term", "运行")
        waitFor("hello-term")
        type("cat /no/such/file", "运行")
        waitFor("[退出码 1]")
        assertTrue(shown("No such file or directory"))
        rule.onNodeWithText("清空").performClick()
        rule.waitUntil(5_000) { !shown("hello-term") && !shown("$ cat") }
    }

    @Test
    fun agentTerminalOutputStreamsIntoTheChat() {
        runBlocking { container.userPreferences.setConfirmDangerousOps(false) }
        useStubModel()
        type("call tool terminal {\"command\":\"echo streamed-out; sleep 2\"}", "发送")
        waitFor("streamed-out")
        // This is checked while sleep 2 still runs: partial output is already visible, but neither
        // the final tool reply nor raw stream markers may be.
        assertTrue(!shown("Tool terminal returned") && !shown("[stream:"))
        // Matches the LLM stub's reply to a tool result, Tool name returned: "result", here with
        // the output and exit code 0.
        waitFor("Tool terminal returned: \"streamed-out\n[退出码 0]\"")
    }

    @Test
    fun workspaceFilesReachThePromptAndTheAgentWritesThem() {
        useStubModel()
        type("call tool workspace {\"action\":\"write\",\"name\":\"notes.md\",\"content\":\"agent note\"}", "发送")
        waitFor("Tool workspace returned")
        rule.openDrawerEntry("工作区")
        waitFor("rules.md")
        rule.onNodeWithText("notes.md").assertExists()
        rule.onNodeWithText("rules.md").performClick()
        rule.onNodeWithContentDescription("编辑").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("Always answer in haiku.")
        rule.onNodeWithContentDescription("保存").performClick()
        rule.waitForIdle()
        // Collecting the whole flow ensures the request has been sent before requests.last() is
        // read.
        runBlocking { container.agentEngine.chat(container.chatRepository.createSession().id, "hello").toList() }
        val prompt = llmStub.requests.last()
        // Requests are raw JSON bodies, so newlines appear escaped; both the edited rules.md and
        // the agent's notes.md must be in the prompt.
        assertTrue(prompt.contains("## rules.md\\nAlways answer in haiku.") && prompt.contains("## notes.md\\nagent note"))
    }

    @Test
    fun canvasContentOpensFromTheMessage() {
        useStubModel()
        type("call tool canvas {\"content\":\"<b>Bold</b> canvas\",\"format\":\"html\"}", "发送")
        waitFor("打开画布")
        rule.onNodeWithText("打开画布").performClick()
        waitFor("Bold canvas")
    }
}
