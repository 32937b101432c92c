/*
 * Checks the MCP server and tool screens. One test registers an MCP server at a URL from an HTTP
 * stub, toggles it off, retries the connection and deletes it, reading the connection status from
 * screen text. The other writes a custom tool definition as JSON into the agent workspace before
 * opening the screen. It then expands a built-in tool, disables the custom one and deletes it.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.welritor.openkiwi.MainActivity
import com.welritor.openkiwi.container
import com.welritor.openkiwi.openDrawerEntry
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.McpStub
import java.io.File

@RunWith(RobolectricTestRunner::class)
class McpAndToolScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Substring match, so status text inside a longer line still counts.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun addDisableRetryAndDeleteAnMcpServer() {
        rule.openDrawerEntry("MCP")
        rule.onNodeWithContentDescription("Add MCP Server").performClick()
        // The first text field takes the server name and the second takes the stub's URL.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("calc")
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(McpStub.startHttp())
        rule.onNodeWithText("Save").performClick()
        // The expected status carries a tool count of 3 for the stub server.
        waitFor("已连接 · 3 个工具")
        rule.onNode(isToggleable()).performClick()
        waitFor("未连接")
        rule.onNodeWithText("重试").performClick()
        waitFor("已连接 · 3 个工具")
        rule.onNodeWithContentDescription("删除").performClick()
        waitFor("还没有 MCP 服务器")
    }

    @Test
    fun expandABuiltInToolDisableAndDeleteACustomOne() {
        // Written before the tools screen opens so the list picks it up; the file name and the
        // JSON name are both greet.
        File(container.agentWorkspace.root, "tools").apply { mkdirs() }.resolve("greet.json")
            .writeText("""{"name":"greet","description":"says hello","command":"echo hello"}""")
        rule.openDrawerEntry("工具")
        rule.onNodeWithText("save_memory").performClick()
        waitFor("记住一条关于用户或任务的信息")
        // The custom tab label carries its count, which is 1 after the greet file is written.
        rule.onNodeWithText("自定义 (1)").performClick()
        rule.onNode(isToggleable()).performClick()
        rule.waitForIdle()
        // Reads the registry directly: the single custom tool must now be disabled.
        assertFalse(container.customTools.all().single().enabled)
        rule.onNodeWithText("greet").performClick()
        rule.onNodeWithText("删除").performClick()
        waitFor("自定义 (0)")
    }
}
