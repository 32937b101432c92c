/*
 * Covers notification-driven features. Posted notifications become summarised notes, auto-replies
 * go out through the notification's remote-input action, and notifications are forwarded into
 * chat. It also checks clipboard translation offers and scheduled prompts. Notifications are fed
 * in by calling the listener service's callback directly with a hand-built StatusBarNotification,
 * and settings() lets each scenario enable only the features it checks. Results are read from the
 * UI, the note DAO and the broadcasts Robolectric records.
 */
package com.welritor.openkiwi.ui.note

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.welritor.openkiwi.MainActivity
import com.welritor.openkiwi.container
import com.welritor.openkiwi.core.notification.NoteListenerService
import com.welritor.openkiwi.useStubModel
import com.welritor.openkiwi.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotesTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the container is read on each access rather than when the test class is built.
     */
    private val prefs get() = container.userPreferences

    /**
     * Sets every notification-related preference and turns each feature off unless asked. It also
     * sets a fixed reply template and a comma-separated package list naming com.chat and com.work.
     */
    private fun settings(processing: Boolean = false, reply: Boolean = false, forward: Boolean = false, clip: Boolean = false) = runBlocking {
        prefs.setNotificationProcessing(processing)
        prefs.setNotificationModelId("")
        prefs.setNotifAutoReplyEnabled(reply)
        prefs.setNotifAutoReplyTemplate("稍后回复")
        prefs.setNotifAutoReplyPackages("com.chat, com.work")
        prefs.setNotificationAutoForward(forward)
        prefs.setClipboardMonitorEnabled(clip)
    }

    private fun post(pkg: String, title: String) {
        // The remote-input key 'reply' is the key read back from the broadcast results in the
        // auto-reply test.
        val input = RemoteInput.Builder("reply").build()
        // Each package gets its own intent action, so recorded broadcasts show which notification
        // was answered. The intent is mutable so the reply text can be added when it fires.
        val intent = PendingIntent.getBroadcast(app, 0, Intent("reply:$pkg"), PendingIntent.FLAG_MUTABLE)
        val n = Notification.Builder(app, "c").setContentTitle(title).setContentText("正文")
            .addAction(Notification.Action.Builder(null, "回复", intent).addRemoteInput(input).build()).build()
        // Creates a fresh service instance on each call and invokes onNotificationPosted directly,
        // with id 1 and post time 1 for every notification.
        Robolectric.setupService(NoteListenerService::class.java)
            .onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 1L))
    }

    private fun drawer(entry: String) {
        rule.onNodeWithContentDescription("菜单").performClick()
        rule.onNodeWithText(entry, substring = true).performScrollTo().performClick()
    }

    @Test
    fun notificationsBecomeNotesWithSummaries() {
        useStubModel()
        settings(processing = true)
        post("com.a", "会议改期")
        post("com.b", "快递到了")
        // Waits until both pending notes have a non-empty summary, which means the model calls for
        // both have finished.
        rule.waitUntil(15_000) { runBlocking { container.database.noteDao().observeByStatus("pending").first().count { it.summary.isNotEmpty() } == 2 } }
        // The drawer entry is matched as a substring that includes the pending count of 2.
        drawer("通知(2)")
        rule.waitFor("摘要：You said: \"com.b：快递到了")
        // Marking the first note as handled moves it to the handled tab, whose count becomes 1.
        rule.onAllNodesWithText("标记已处理")[0].performClick()
        rule.waitFor("已处理(1)")
        // Ignoring the remaining note leaves nothing pending.
        rule.onNodeWithText("忽略").performClick()
        rule.waitFor("待处理(0)")
        rule.onNodeWithText("已处理(1)").performClick()
        rule.onNodeWithText("删除").performClick()
        rule.waitFor("已处理(0)")
    }

    @Test
    fun autoReplyAnswersOnlyListedPackagesAndForwardReachesTheChat() {
        useStubModel()
        settings(reply = true, forward = true)
        rule.onNode(hasSetTextAction()).performTextInput("hello")
        rule.onNodeWithContentDescription("发送").performClick()
        rule.waitFor("You said: \"hello\"")
        post("com.chat", "在吗")
        // com.other is not in the reply list: it is still forwarded, but it must get no
        // auto-reply.
        post("com.other", "广告")
        rule.waitFor("[通知] com.chat：在吗")
        rule.waitFor("[通知] com.other：广告")
        // Pairs each recorded broadcast's action with the reply text read from its remote-input
        // results; exactly one pair, for com.chat carrying the template, is expected.
        val sent = shadowOf(app).broadcastIntents.map { it.action to RemoteInput.getResultsFromIntent(it)?.getCharSequence("reply").toString() }
        assertEquals(listOf("reply:com.chat" to "稍后回复"), sent)
        // A new session is created before the com.work notification, and the expected text then
        // carries a [com.work] prefix.
        runBlocking { container.chatRepository.createSession() }
        post("com.work", "周报")
        rule.waitFor("[com.work] [通知] com.work：周报")
    }

    @Test
    fun copiedTextIsTranslatedAndBlankTextSendsNothing() {
        useStubModel()
        settings(clip = true)
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        // A whitespace-only clip plus a blank translate action must neither show a translate
        // button nor create a session.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "  "))
        runBlocking { container.clipboardActions.emit("translate" to " ") }
        rule.waitForIdle()
        assertEquals(0, rule.onAllNodesWithText("翻译").fetchSemanticsNodes().size)
        assertEquals(0, runBlocking { container.chatRepository.sessions.first().size })
        // A real clip should then offer translation, and clicking the offer sends the fixed
        // translation prompt followed by the copied text.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "good morning"))
        rule.waitFor("翻译")
        rule.onNodeWithText("翻译").performClick()
        rule.waitFor("You said: \"请翻译下面内容（若主要为中文则译为英文，否则译为中文）：\ngood morning\"")
    }

    @Test
    fun scheduledPromptRepliesArriveAsProactiveMessages() {
        useStubModel()
        drawer("定时")
        rule.onNodeWithText("添加").performClick()
        // Adding with an empty prompt must show the validation error first.
        rule.waitFor("提示词不能为空")
        rule.onNodeWithText("提示词").performTextInput("ping")
        rule.onNodeWithText("添加").performClick()
        // The new schedule is listed with a 60-minute interval, since no interval was entered.
        rule.waitFor("每 60 分钟")
        rule.onNodeWithContentDescription("返回").performClick()
        // Runs due schedules as if an hour had passed, which is enough for the 60-minute schedule
        // to fire.
        runBlocking { container.promptScheduler.runDue(System.currentTimeMillis() + 3_600_000) }
        rule.waitFor("[定时] You said: \"ping\"")
    }
}
