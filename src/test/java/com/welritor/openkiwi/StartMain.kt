/*
 * Drives the real app from a plain-text script of steps and prints what the screen shows. AppStart
 * reads the file named by the "steps" system property, or runs a single "print". Each line is a
 * command and an argument, with {name} placeholders filled from standIns. The command clicks,
 * types, toggles or goes back through Compose semantics. It can also feed the app USB devices,
 * service lookups, notifications, clipboard text, picked files, another app's accessibility tree
 * or companion chats. The rule waits for idle after every step, so each step sees the previous
 * one's effects. StartMain runs this class with JUnit and turns the result into the process exit
 * code.
 */
package com.welritor.openkiwi

import android.app.Activity
import android.app.Notification
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.usb.UsbDevice
import android.net.Uri
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityNodeInfo.*
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.welritor.openkiwi.core.gui.GuiAccessibilityService
import com.welritor.openkiwi.core.notification.NoteListenerService
import java.io.File
import java.net.InetAddress
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.McpStub
import stubs.VolcanoTtsStubServer
import stubs.WebSearchStub

/**
 * Native graphics mode lets the shot step draw real pixels into its bitmap.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStart {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Tries four matchers in order: exact text inside a popup or dialog, exact text anywhere, then
     * content description in a popup or dialog, then anywhere. The first with any node wins, so a
     * text match anywhere beats a content description in a dialog. With no match at all it falls
     * back to the plain text query.
     */
    private fun node(text: String): SemanticsNodeInteraction = (listOf(hasText(text), hasContentDescription(text))
        .flatMap { listOf(it and hasAnyAncestor(isPopup() or isDialog()), it) }.map { rule.onAllNodes(it) }
        .firstOrNull { it.fetchSemanticsNodes().isNotEmpty() } ?: rule.onAllNodesWithText(text))[0]

    /**
     * Collects a node's text and, in brackets, its toggle state, such as "[On]". Parent text is
     * skipped when its bounds lie wholly outside 0..width, but children are still visited with
     * their own bounds check.
     */
    private fun texts(node: SemanticsNode, width: Float): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }
            .orEmpty().plus(listOfNotNull(node.config.getOrNull(SemanticsProperties.ToggleableState)?.let { "[$it]" }))
            .takeIf { node.boundsInRoot.right > 0f && node.boundsInRoot.left < width } ?: emptyList()) +
            node.children.flatMap { texts(it, width) }

    /**
     * Devices attached by the usb step, by name, so usbgrant can find them later.
     */
    private val usb = mutableMapOf<String, UsbDevice>()
    /**
     * Created and connected on the first companion step only; the address must already be set, or
     * the !! throws.
     */
    private val companion by lazy { Companion(container.companionServer.address.value!!).apply { connectBlocking() } }
    /**
     * The session id of the latest companion reply is sent with the next chat, so chats go on in
     * one conversation; it starts empty.
     */
    private var session = ""

    @Test
    fun start() {
        // Every media file is reported with a 1000 ms duration and no preparation delay, so
        // playback does not wait on real media.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Touching standIns starts its stub servers and prints each placeholder as "{name} value".
        standIns.forEach { (name, value) -> println("{$name} $value") }
        val steps = System.getProperty("steps")?.let { File(it).readLines() } ?: listOf("print")
        // Blank lines and lines starting with "#" are skipped.
        for (line in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            val cmd = line.substringBefore(' ')
            // The argument is everything after the first space, or empty with no space. For "type
            // hi {llm}" the command is "type" and the argument is "hi " followed by the llm URL.
            val arg = standIns.entries.fold(line.substringAfter(' ', "")) { a, (k, v) -> a.replace("{$k}", v) }
            // The usb step takes "name vid pid" with hex ids and service takes "name type port";
            // fewer parts throw. wait takes milliseconds in 100 ms slices, so "wait 250" sleeps
            // twice. An unknown command fails the run.
            when (cmd) {
                "usb" -> arg.split(' ').let { (n, v, p) -> usb[n] = attachUsbDevice(n, v.toInt(16), p.toInt(16)) }
                "usbgrant" -> grantUsbPermission(usb.getValue(arg))
                "service" -> arg.split(' ').let { (n, t, p) -> findService(n, t, InetAddress.getLoopbackAddress(), p.toInt()) }
                "companion" -> println(companion.chat(arg, session).also { session = it.sessionId })
                "print" -> rule.onAllNodes(isRoot()).fetchSemanticsNodes()
                    .forEach { println(texts(it, it.size.width.toFloat()).joinToString(" | ")) }
                "click" -> node(arg).also { runCatching { it.performScrollTo() } }.performClick()
                "type", "retype" -> {
                    val focused = rule.onAllNodes(hasSetTextAction() and isFocused())
                    // Prefers the focused editable field and otherwise takes the first one in the
                    // tree.
                    val field = (if (focused.fetchSemanticsNodes().isEmpty()) rule.onAllNodes(hasSetTextAction()) else focused)[0]
                    // type appends to the field, while retype replaces its whole content.
                    if (cmd == "type") field.performTextInput(arg) else field.performTextReplacement(arg)
                }
                "toggle" -> rule.onAllNodes(isToggleable() and hasAnySibling(hasText(arg, substring = true)), true)[0]
                    .also { runCatching { it.performScrollTo() } }.performClick()
                "pick" -> shadowOf(rule.activity).run {
                    // Answers the activity's most recent start-for-result with RESULT_OK and a
                    // file URI for the path in the argument.
                    receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(arg))))
                }
                "screen" -> screen(arg.split(' '))
                "back" -> rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
                "wait" -> (1..arg.toLong() / 100).forEach { _ -> Thread.sleep(100); rule.waitForIdle() }
                "stubmodel" -> useStubModel(arg.ifBlank { "openai" })
                "stubfeishu" -> runBlocking { container.userPreferences.setFeishuBaseUrl(feishuStub.baseUrl) }
                "notify" -> {
                    // Everything after the first space is the title: "notify com.example Hello
                    // there" posts "Hello there" from com.example.
                    val n = Notification.Builder(rule.activity, "c").setContentTitle(arg.substringAfter(' ')).build()
                    val pkg = arg.substringBefore(' ')
                    // A new listener service instance receives the notification directly, as if
                    // the system had posted it.
                    Robolectric.setupService(NoteListenerService::class.java)
                        .onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, System.currentTimeMillis()))
                }
                "copy" -> rule.activity.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("t", arg))
                "shot" -> {
                    val view = rule.activity.window.decorView
                    // The bitmap takes the decor view's size, so it matches the configured screen.
                    val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    // Drawing happens on the UI thread; the PNG is written only afterwards.
                    rule.runOnUiThread { view.draw(Canvas(bmp)) }
                    // PNG is lossless, so the quality value has no effect.
                    File(arg).outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("screenshot ${File(arg).absolutePath}")
                }
                else -> error("unknown step: $line")
            }
            // Lets recomposition and queued work settle before the next step.
            rule.waitForIdle()
        }
    }
}

/** Another app's window for the GUI agent's accessibility service: one clickable node per label. */
private fun screen(labels: List<String>) {
    // Verbs for the printed actions; any other action prints as its number.
    val words = mapOf(ACTION_CLICK to "click", ACTION_SET_TEXT to "type", ACTION_SCROLL_FORWARD to "scroll", ACTION_SCROLL_BACKWARD to "scroll back")
    val root = AccessibilityNodeInfo.obtain()
    for (label in labels) shadowOf(root).addChild(AccessibilityNodeInfo.obtain().apply {
        text = label
        isClickable = true
        shadowOf(this).setOnPerformActionListener { action, args ->
            println("[screen] ${words[action] ?: action} $label ${args?.getCharSequence(ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE) ?: ""}".trim())
            true
        }
    })
    val service = Robolectric.setupService(GuiAccessibilityService::class.java)
    shadowOf(service).setRootInActiveWindow(root)
    // Connected only after the root is set, so the service sees this window from the start.
    service.onServiceConnected()
}

/** What reaches each stand-in, printed at the start; a step's {name} stands for it. */
val standIns by lazy {
    // Started here so its URL, app id and token can be printed and substituted like the other
    // entries.
    val tts = VolcanoTtsStubServer().start()
    // Keeps the test classes and Kotlin entries so the mcpcmd command can start stubs.McpStub as
    // its own java process.
    val classPath = System.getProperty("java.class.path").split(':').filter { "test-classes" in it || "/kotlin" in it }
    mapOf(
        "llm" to llmStub.baseUrl, "feishu" to feishuStub.baseUrl, "feishuapp" to feishuStub.appId, "feishusecret" to feishuStub.appSecret,
        "mcp" to McpStub.startHttp(), "mcpcmd" to "${System.getProperty("java.home")}/bin/java -cp ${classPath.joinToString(":")} stubs.McpStub",
        "search" to WebSearchStub.start(), "tts" to tts.url, "ttsapp" to tts.appId, "ttstoken" to tts.token,
    )
}

object StartMain {
    @JvmStatic
    fun main(args: Array<String>) {
        // Runs only the scripted test, prints every failure's stack trace to stderr, and exits 0
        // on success and 1 otherwise.
        val result = JUnitCore.runClasses(AppStart::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
