/*
 * Checks the memory path end to end. A stub tool call saves a memory, and the prompt of a fresh
 * conversation must then carry that memory but not the earlier chat. The memory screen is then
 * checked for filtering, deleting and its empty states. Search is tried with a word that matches
 * nothing, with a lower-case form of the stored text, and with Chinese text saved straight through
 * the memory manager.
 */
package com.welritor.openkiwi.ui.memory

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.welritor.openkiwi.MainActivity
import com.welritor.openkiwi.container
import com.welritor.openkiwi.openDrawerEntry
import com.welritor.openkiwi.llmStub
import com.welritor.openkiwi.send
import com.welritor.openkiwi.useStubModel
import com.welritor.openkiwi.waitFor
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

    @Test
    fun aSavedMemoryReachesTheNextTurnAndTheScreenSearchesAndDeletesIt() {
        useStubModel()
        rule.send("call tool save_memory {\"content\":\"The cat is named Mochi\"}", "Tool save_memory returned")

        // A new conversation, so the memory can reach the prompt only through the memory store,
        // not through chat history.
        rule.openDrawerEntry("新对话")
        rule.send("what is the cat called", "You said: \"what is the cat called\"")
        val prompt = llmStub.requests.last()
        assertTrue(prompt.contains("The cat is named Mochi"))
        // The earlier 'call tool' message must not leak into the new session's request.
        assertFalse(prompt.contains("call tool"))

        rule.openDrawerEntry("记忆")
        rule.waitFor("The cat is named Mochi")
        val search = rule.onNode(hasSetTextAction())
        search.performTextReplacement("banana")
        rule.waitFor("没有匹配的记忆")
        rule.waitFor("The cat is named Mochi", shown = false)
        // Lower-case 'mochi' still matches 'Mochi', so the search ignores case.
        search.performTextReplacement("mochi")
        rule.waitFor("The cat is named Mochi")

        // Clearing the search restores the full list before the delete.
        search.performTextReplacement("")
        rule.waitFor("The cat is named Mochi")
        rule.onNodeWithContentDescription("删除").performClick()
        rule.waitFor("还没有记忆")
        assertEquals(0, runBlocking { container.database.memoryDao().getAll().size })
        // Saved directly through the manager to check that a single Chinese character matches.
        runBlocking { container.memoryManager.saveMemory("我家的猫很乖", "s") }
        search.performTextReplacement("猫")
        rule.waitFor("我家的猫很乖")
    }
}
