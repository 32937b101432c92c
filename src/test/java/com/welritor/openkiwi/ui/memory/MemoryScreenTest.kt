package com.welritor.openkiwi.ui.memory

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.welritor.openkiwi.MainActivity
import com.welritor.openkiwi.container
import com.welritor.openkiwi.llmStub
import com.welritor.openkiwi.useStubModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemoryScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun send(text: String, reply: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithContentDescription("发送").performClick()
        waitFor(reply)
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("发送").fetchSemanticsNodes().isNotEmpty() }
    }

    private fun waitFor(text: String, shown: Boolean = true) = rule.waitUntil(15_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == shown
    }

    private fun drawerEntry(text: String) {
        rule.onNodeWithContentDescription("菜单").performClick()
        rule.onNodeWithText(text).performScrollTo().performClick()
    }

    @Test
    fun aSavedMemoryReachesTheNextTurnAndTheScreenSearchesAndDeletesIt() {
        useStubModel()
        send("call tool save_memory {\"content\":\"The cat is named Mochi\"}", "Tool save_memory returned")

        drawerEntry("新对话")
        send("what is the cat called", "You said: \"what is the cat called\"")
        val prompt = llmStub.requests.last()
        assertTrue(prompt.contains("The cat is named Mochi"))
        assertFalse(prompt.contains("call tool"))

        drawerEntry("记忆")
        waitFor("The cat is named Mochi")
        val search = rule.onNode(hasSetTextAction())
        search.performTextReplacement("banana")
        waitFor("没有匹配的记忆")
        waitFor("The cat is named Mochi", shown = false)
        search.performTextReplacement("mochi")
        waitFor("The cat is named Mochi")

        search.performTextReplacement("")
        waitFor("The cat is named Mochi")
        rule.onNodeWithContentDescription("删除").performClick()
        waitFor("还没有记忆")
        assertEquals(0, runBlocking { container.database.memoryDao().getAll().size })
        runBlocking { container.memoryManager.saveMemory("我家的猫很乖", "s") }
        search.performTextReplacement("猫")
        waitFor("我家的猫很乖")
    }
}
