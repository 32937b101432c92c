package com.welritor.openkiwi.ui.chat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.welritor.openkiwi.MainActivity
import com.welritor.openkiwi.container
import com.welritor.openkiwi.useStubModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun send(text: String) {
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("发送").fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithContentDescription("发送").performClick()
    }

    private fun waitForText(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun twoRepliesStreamInAndStayWithTheirSession() {
        useStubModel()
        rule.onNodeWithContentDescription("发送").performClick()
        rule.waitForIdle()
        assertEquals(0, runBlocking { container.chatRepository.sessions.first().size })

        send("hello kiwi")
        waitForText("You said: \"hello kiwi\" (10 characters).")
        send("second one")
        waitForText("You said: \"second one\" (10 characters).")

        rule.onNodeWithContentDescription("菜单").performClick()
        rule.onNodeWithText("新对话").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("You said", substring = true).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithContentDescription("菜单").performClick()
        rule.onNodeWithText("hello kiwi").performClick()
        waitForText("You said: \"hello kiwi\" (10 characters).")
        waitForText("You said: \"second one\" (10 characters).")
    }
}
