/*
 * UI tests for three features and a share step. The GUI agent tool acts through an accessibility
 * service. The last reply is read aloud through a TTS stub, and voice wake settings are kept.
 * Images and files are attached from content URIs. Finally, a file written by a tool is shared.
 * toolsOn sets the stub model and turns off confirmation and dynamic retrieval, so tool calls
 * written in messages run at once. Robolectric shadows stand in for the accessibility node tree,
 * MediaPlayer, the content resolver and the activities that get started.
 */
package com.welritor.openkiwi.ui.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.accessibility.AccessibilityNodeInfo
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.welritor.openkiwi.*
import com.welritor.openkiwi.core.gui.GuiAccessibilityService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.VolcanoTtsStubServer
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GuiVoiceAttachmentsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val prefs get() = container.userPreferences

    private fun toolsOn() = runBlocking { useStubModel(); prefs.setConfirmDangerousOps(false); prefs.setDynamicToolRetrieval(false) }

    private fun send(text: String) {
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("发送").fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithContentDescription("发送").performClick()
    }

    @Test
    fun guiTaskClicksTheNamedNodeShowsItsStepsAndSavesTheLog() {
        toolsOn()
        // The root gets two clickable children. Each child's action listener records "action
        // label" and then blocks on the latch for up to 10 seconds, so the running step can be
        // checked while the click is still in progress.
        val root = AccessibilityNodeInfo.obtain()
        val clicked = mutableListOf<String>()
        val release = CountDownLatch(1)
        for (label in listOf("取消", "确定")) {
            val node = AccessibilityNodeInfo.obtain().apply { text = label; isClickable = true }
            shadowOf(node).setOnPerformActionListener { action, _ -> clicked += "$action $label"; release.await(10, TimeUnit.SECONDS) }
            shadowOf(root).addChild(node)
        }
        // The service is created and connected, then handed the fake tree as the root of its
        // active window.
        val service = Robolectric.buildService(GuiAccessibilityService::class.java).create()
        service.get().onServiceConnected()
        shadowOf(service.get()).setRootInActiveWindow(root)
        try {
            send("call tool gui_agent {\"task\":\"点击确定\"}")
            // This line is checked while the click is still held. Only after the latch is released
            // can the completion message for 2 steps appear.
            rule.waitFor("▶ click 1")
            release.countDown()
            rule.waitFor("任务完成，共 2 步：click 1")
        } finally {
            // In finally, so the service is destroyed even when a wait fails.
            service.destroy()
        }
        // Only 确定 was clicked, and only once. 取消 was never touched.
        assertEquals(listOf("${AccessibilityNodeInfo.ACTION_CLICK} 确定"), clicked)
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("发送").fetchSemanticsNodes().isNotEmpty() }
        // The first session's messages must hold the step log in guiAgentLog, with the step header
        // and the click line.
        val saved = runBlocking { container.database.messageDao().getMessages(container.chatRepository.sessions.first()[0].id) }
        assertTrue(saved.any { "── 步骤 1 ──\n" in it.guiAgentLog && "▶ click 1" in it.guiAgentLog })
    }

    @Test
    fun withoutTheServiceTheGuiToolAnswersWithAnError() {
        toolsOn()
        send("call tool gui_agent {\"task\":\"打开设置\"}")
        rule.waitFor("无障碍服务未开启")
    }

    @Test
    fun wakeSettingsAreKeptAndTheLastReplyIsReadAloud() {
        val tts = VolcanoTtsStubServer().start()
        // Points TTS at the stub and starts with wake off and an empty wake word. The later
        // assertions therefore prove that the UI changed both settings.
        runBlocking { prefs.setTtsUrl(tts.url); prefs.setTtsAppId(tts.appId); prefs.setTtsToken(tts.token); prefs.setVoiceWakeEnabled(false); prefs.setVoiceWakeWord("") }
        // Every MediaPlayer reports media of 1000 ms with no preparation delay, so playback can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val played = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> played += shadow }
        useStubModel()
        send("read me")
        val reply = "You said: \"read me\" (7 characters)."
        rule.waitFor(reply)
        rule.openDrawerEntry("语音")
        // The screen's one toggleable node is flipped. The check of voiceWakeEnabled further down
        // expects it to end up true.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("唤醒词").performTextInput("小奇小奇")
        rule.onNodeWithText("朗读最后一条回复").performScrollTo().performClick()
        rule.waitFor("正在朗读")
        // The stub keeps the raw request bodies. The text under request.text must equal the reply
        // exactly.
        val sent = Json.parseToJsonElement(tts.requests.last()).jsonObject["request"]!!.jsonObject["text"]!!.jsonPrimitive.content
        assertEquals(reply, sent)
        // The audio is written to tts.wav in the cache dir and must match the stub's WAV bytes for
        // that same text. Exactly one player is created, and it is STARTED.
        val audio = File(rule.activity.cacheDir, "tts.wav")
        assertArrayEquals(VolcanoTtsStubServer.wav(reply), audio.readBytes())
        assertEquals(ShadowMediaPlayer.State.STARTED, played.single().state)
        assertTrue(runBlocking { prefs.voiceWakeEnabled.first() })
        assertEquals("小奇小奇", runBlocking { prefs.voiceWakeWord.first() })

        // With a wrong token the stub answers with an error, and its message must reach the
        // screen.
        runBlocking { prefs.setTtsToken("wrong") }
        rule.onNodeWithText("朗读最后一条回复").performScrollTo().performClick()
        rule.waitFor("invalid appid or token")
        tts.stop()
    }

    /**
     * Picks [kind] inside the popup so that other nodes with the same text are not matched. Then
     * it returns [uri] as the picker's result.
     */
    private fun attach(kind: String, uri: Uri) {
        rule.onNodeWithContentDescription("附件").performClick()
        rule.onNode(hasText(kind) and hasAnyAncestor(isPopup())).performClick()
        val activity = shadowOf(rule.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitForIdle()
    }

    @Test
    fun anImageGoesAsBase64ToAVisionModelOnlyAndAFileAsItsText() {
        val config = useStubModel()
        val image = Uri.parse("content://media/picked/7")
        val file = Uri.parse("content://docs/notes.txt")
        // These bytes are served by the shadow resolver, so their Base64 form can be searched for
        // in the raw request body.
        val bytes = byteArrayOf(-119, 80, 78, 71, 1, 2, 3)
        val resolver = shadowOf(rule.activity.contentResolver)
        resolver.registerInputStreamSupplier(image) { bytes.inputStream() }
        resolver.registerInputStreamSupplier(file) { "第一行笔记".byteInputStream() }

        attach("图片", image)
        send("看图")
        // The default stub config does not set supportsVision, so the image is refused with this
        // message. The image is then attached again after vision is enabled.
        rule.waitFor("当前模型不支持图片和视频")
        runBlocking { container.modelManager.updateConfig(config.copy(supportsVision = true)) }
        attach("图片", image)
        send("看图")
        rule.waitFor("You said: \"看图\"")
        // The bytes must travel as a data URL of type image/jpeg, with Base64 that has no line
        // wrapping.
        assertTrue(llmStub.requests.last().contains("data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)))

        attach("文件", file)
        send("读一下")
        rule.waitFor("You said: \"读一下")
        // A file is sent as text: the message, a blank line, a [文件 notes.txt] header and then the
        // content. The newlines appear escaped because the match is against the JSON request body.
        assertTrue(llmStub.requests.last().contains("读一下\\n\\n[文件 notes.txt]\\n第一行笔记"))
    }

    @Test
    fun anArtifactMadeByAToolIsListedAndSharedAsAContentUri() {
        toolsOn()
        send("call tool workspace {\"action\":\"write\",\"name\":\"report.txt\",\"content\":\"kiwi\"}")
        rule.waitFor("Tool workspace returned")
        rule.openDrawerEntry("文件")
        // "kiwi" is 4 bytes, which the file list shows as text/plain.
        rule.waitFor("text/plain · 4 字节")
        rule.onNodeWithText("分享").performClick()
        // Share starts a chooser whose EXTRA_INTENT wraps the real share intent. Its stream must
        // be the FileProvider URI under files/workspace.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content://com.welritor.openkiwi.fileprovider/files/workspace/report.txt", uri.toString())
    }
}
