/*
 * UI tests of the chat screen in MainActivity against the LLM stub. They cover sending an empty
 * input, streaming two replies into one session and reopening that session from the drawer. They
 * also cover text arriving from share, process-text and speech-recognition intents. idle waits for
 * a node with the 发送 description, which these tests treat as the sign that the previous turn has
 * ended.
 */
package com.welritor.openkiwi.ui.chat

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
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
import com.welritor.openkiwi.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun idle() = rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("发送").fetchSemanticsNodes().isNotEmpty() }

    private fun send(text: String) {
        // Waiting first keeps new input from being typed while a reply is still streaming.
        idle()
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithContentDescription("发送").performClick()
    }

    @Test
    fun twoRepliesStreamInAndStayWithTheirSession() {
        useStubModel()
        // Clicking 发送 with nothing typed must not create a session.
        rule.onNodeWithContentDescription("发送").performClick()
        rule.waitForIdle()
        assertEquals(0, runBlocking { container.chatRepository.sessions.first().size })

        send("hello kiwi")
        rule.waitFor("You said: \"hello kiwi\" (10 characters).")
        send("second one")
        rule.waitFor("You said: \"second one\" (10 characters).")

        rule.onNodeWithContentDescription("菜单").performClick()
        rule.onNodeWithText("新对话").performClick()
        // 新对话 opens an empty conversation. The wait confirms both replies are gone before the old
        // session is reopened through its drawer entry labelled "hello kiwi".
        rule.waitUntil(5_000) { rule.onAllNodesWithText("You said", substring = true).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithContentDescription("菜单").performClick()
        rule.onNodeWithText("hello kiwi").performClick()
        rule.waitFor("You said: \"hello kiwi\" (10 characters).")
        rule.waitFor("You said: \"second one\" (10 characters).")
    }

    @Test
    fun sharedPickedAndSpokenTextIsSentOnce() {
        useStubModel()
        fun deliver(intent: Intent) = rule.runOnUiThread {
            // onNewIntent is invoked by reflection on the UI thread, delivering the intent to the
            // running activity.
            ReflectionHelpers.callInstanceMethod<Unit>(rule.activity, "onNewIntent", ClassParameter.from(Intent::class.java, intent))
        }
        deliver(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "shared words"))
        rule.waitFor("You said: \"shared words\" (12 characters).")
        idle()
        deliver(Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "picked words"))
        rule.waitFor("You said: \"picked words\" (12 characters).")
        idle()
        rule.onNodeWithContentDescription("语音输入").performClick()
        val activity = shadowOf(rule.activity)
        val spoken = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("spoken words"))
        // The click on 语音输入 started an activity for result. The shadow answers that same intent
        // with one recognised phrase in RecognizerIntent.EXTRA_RESULTS.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, spoken)
        rule.waitFor("You said: \"spoken words\" (12 characters).")
        idle()
        // single() fails if any of the three inputs opened another session. Three user and three
        // assistant rows make 6, so no text was sent twice.
        val sessionId = runBlocking { container.chatRepository.sessions.first().single().id }
        assertEquals(6, runBlocking { container.chatRepository.history(sessionId).size })
    }
}
