/*
 * Checks that settings take effect beyond the settings screen. Theme switching is measured from
 * rendered pixels. The streaming toggle and the context-size slider must show up in the next
 * request to the stub model. Other tests cover a data export followed by a full wipe, Feishu
 * credential testing against a stub and a closed port, and token usage that survives reopening the
 * database. Turns run directly through the agent engine, settings change through the UI, and the
 * @After hook clears all preferences so no test's settings carry into the next.
 */
package com.welritor.openkiwi.ui.settings

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import com.welritor.openkiwi.MainActivity
import com.welritor.openkiwi.container
import com.welritor.openkiwi.core.agent.THINKING_MARKER
import com.welritor.openkiwi.core.model.TokenTracker
import com.welritor.openkiwi.data.local.AppDatabase
import com.welritor.openkiwi.feishuStub
import com.welritor.openkiwi.llmStub
import com.welritor.openkiwi.network.FeishuApiClient
import com.welritor.openkiwi.network.FeishuConfig
import com.welritor.openkiwi.useStubModel
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each access reads the container's current preferences object.
     */
    private val prefs get() = container.userPreferences

    @After
    fun resetSettings() = runBlocking { prefs.clear() }

    private fun openSettings() {
        rule.onNodeWithContentDescription("菜单").performClick()
        rule.onNodeWithText("设置").performScrollTo().performClick()
        rule.waitForIdle()
    }

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Runs one agent turn to completion and returns every emitted chunk.
     */
    private fun turn(session: String, text: String) = runBlocking { container.agentEngine.chat(session, text).toList() }

    /**
     * Renders the decor view into an off-screen bitmap and samples the pixel two in from the
     * bottom-right corner. It counts as dark when red, green and blue sum below 300: black (0+0+0)
     * is dark, and white (255×3 = 765) is not.
     */
    private fun isDark(): Boolean {
        val view = rule.activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing the view must happen on the UI thread.
        rule.runOnUiThread { view.draw(Canvas(bmp)) }
        val p = bmp.getPixel(bmp.width - 2, bmp.height - 2)
        return Color.red(p) + Color.green(p) + Color.blue(p) < 300
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun themeStreamingAndContextSizeTakeEffect() {
        useStubModel()
        val session = runBlocking { container.chatRepository.createSession().id }
        // Two earlier turns put four messages into history, so the context limit set below has
        // something to cut.
        turn(session, "first question")
        turn(session, "second question")
        openSettings()
        assertFalse(isDark())
        click("深色")
        rule.waitUntil(5_000) { isDark() }

        click("流式输出")
        // The slider is found as the node that supports SetProgress and is set to 2, the context
        // message count checked below.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performScrollTo()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(2f) }
        // Waits until both preferences are persisted before the next turn runs.
        rule.waitUntil(5_000) { runBlocking { !prefs.enableStreaming.first() && prefs.maxContextMessages.first() == 2 } }

        // Drops thinking-marker chunks; with streaming off, the reply arrives as a single chunk.
        val text = turn(session, "third question").filterNot { it.startsWith(THINKING_MARKER) }
        // 14 is the length of 'third question'.
        assertEquals(listOf("You said: \"third question\" (14 characters)."), text)
        val request = Json.parseToJsonElement(llmStub.requests.last()).jsonObject
        assertEquals("false", request["stream"]?.jsonPrimitive?.content)
        val messages = request["messages"]!!.jsonArray.map { it.jsonObject["role"]!!.jsonPrimitive.content }
        // Only the system prompt, the last two history messages (second user, second assistant)
        // and the new user message remain, so the limit of 2 cut the first exchange.
        assertEquals(listOf("system", "user", "assistant", "user"), messages)
    }

    @Test
    fun exportThenDeleteAllData() {
        useStubModel()
        val session = runBlocking { container.chatRepository.createSession().id }
        turn(session, "call tool save_memory {\"content\":\"kiwi likes tea\"}")
        runBlocking { prefs.setFeishuAppId("cli_export"); prefs.setThemeMode("dark") }
        val workspaceFile = File(rule.activity.filesDir, "workspace/notes.md").apply { parentFile!!.mkdirs(); writeText("x") }
        openSettings()

        click("导出数据")
        // Polls toasts while idling the main looper so the export's toast can post; the toast
        // carries the file path after a fixed prefix.
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); ShadowToast.getTextOfLatestToast()?.startsWith("已导出到: ") == true }
        val file = File(ShadowToast.getTextOfLatestToast().removePrefix("已导出到: "))
        val export = Json.parseToJsonElement(file.readText()).jsonObject
        assertEquals(session, export["sessions"]!!.jsonArray.single().jsonObject["id"]!!.jsonPrimitive.content)
        assertTrue(export["messages"].toString().contains("call tool save_memory"))
        assertTrue(export["memories"].toString().contains("kiwi likes tea"))
        assertTrue(export["model_configs"].toString().contains("stub-openai"))
        assertEquals("cli_export", export["settings"]!!.jsonObject["feishu_app_id"]!!.jsonPrimitive.content)

        click("清除所有数据")
        rule.onNodeWithText("删除").performClick()
        // The wait ends when the confirmation dialog's title disappears after the delete is
        // confirmed.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("清除所有数据？").fetchSemanticsNodes().isEmpty() }
        // Each listed table must be empty; the table name serves as the assertion message.
        for (table in listOf("sessions", "messages", "memories", "model_configs", "audit_logs", "token_usage")) {
            val count = container.database.query("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); it.getInt(0) }
            assertEquals(table, 0, count)
        }
        // Preferences must be completely empty, and the dark theme option must no longer be
        // selected.
        runBlocking { assertEquals(emptyMap<String, Any>(), prefs.all()) }
        rule.onNodeWithText("深色").assertIsNotSelected()
        // Workspace files are removed, but the export file written earlier survives the wipe.
        assertFalse(workspaceFile.exists())
        assertTrue(file.exists())
    }

    @Test
    fun feishuConnectionTest() {
        // Points the client at the Feishu stub before the settings screen is opened.
        runBlocking { prefs.setFeishuBaseUrl(feishuStub.baseUrl) }
        openSettings()
        rule.onNodeWithText("App ID").performScrollTo().performTextInput(feishuStub.appId)
        rule.onNodeWithText("App Secret").performScrollTo().performTextInput(feishuStub.appSecret)
        click("测试连接")
        waitForText("连接成功")

        rule.onNodeWithText("App Secret").performScrollTo().performTextClearance()
        rule.onNodeWithText("App Secret").performTextInput("wrong-secret")
        click("测试连接")
        waitForText("连接失败: app secret invalid")

        // Binds an ephemeral port and closes the socket at once, leaving a port where nothing
        // listens, so authentication must fail to connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        runBlocking {
            prefs.setFeishuBaseUrl("http://127.0.0.1:$closedPort")
            // Builds a client directly against the changed base URL; the call must return a failed
            // Result rather than a success.
            assertTrue(FeishuApiClient(prefs).authenticate(FeishuConfig(feishuStub.appId, feishuStub.appSecret)).isFailure)
        }
    }

    @Test
    fun tokenUsageAfterTwoRepliesLastsAcrossRestarts() {
        useStubModel()
        val session = runBlocking { container.chatRepository.createSession().id }
        turn(session, "one")
        turn(session, "two")
        openSettings()
        rule.onNodeWithText("Token 消耗").performScrollTo()
        // Both totals should report two requests, one for each turn.
        waitForText("tokens / 2 次请求")
        waitForText("tokens (2次)")

        // Opens a second Room instance on the same database file to stand for an app restart.
        val reopened = Room.databaseBuilder(rule.activity, AppDatabase::class.java, "openkiwi.db").build()
        // TokenTracker reads persisted totals from the reopened DAO and is then reattached to the
        // container's DAO so the app database is used again.
        TokenTracker.attach(reopened.tokenUsageDao())
        val summary = runBlocking { TokenTracker.summary.first() }
        assertEquals(2, summary.byModel.getValue("stub-model").requestCount)
        reopened.close()
        TokenTracker.attach(container.database.tokenUsageDao())
    }
}
