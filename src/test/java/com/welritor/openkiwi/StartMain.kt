package com.welritor.openkiwi

import android.app.Notification
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Process
import android.service.notification.StatusBarNotification
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.welritor.openkiwi.core.notification.NoteListenerService
import java.io.File
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: launches MainActivity under Robolectric and plays the steps file named by -Dsteps, one
 * step a line: `click TEXT` (a text or an icon's description), `type TEXT` (into the first text
 * field), `back`, `wait MS` (lets the app work), `print` (the visible texts), `shot FILE` (a PNG of the
 * screen), `stubmodel [openai|anthropic]` (saves a default model config for the LLM stand-in that the start runs),
 * `notify PACKAGE TITLE` (posts a notification), `copy TEXT` (puts text on the clipboard).
 * Not matched by Surefire's includes; StartMain.main runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStart {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun node(text: String): SemanticsNodeInteraction {
        val byText = rule.onAllNodesWithText(text)
        return if (byText.fetchSemanticsNodes().isNotEmpty()) byText[0] else rule.onAllNodesWithContentDescription(text)[0]
    }

    /** The texts of the nodes that lie on the screen (a closed drawer lies left of it). */
    private fun texts(node: SemanticsNode, width: Float): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }
            ?.takeIf { node.boundsInRoot.right > 0f && node.boundsInRoot.left < width } ?: emptyList()) +
            node.children.flatMap { texts(it, width) }

    @Test
    fun start() {
        val steps = System.getProperty("steps")?.let { File(it).readLines() } ?: listOf("print")
        for (line in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val cmd = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "")
            println("> $line")
            when (cmd) {
                "click" -> node(arg).performClick()
                "type" -> rule.onAllNodes(hasSetTextAction())[0].performTextInput(arg)
                "back" -> rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
                "wait" -> (1..arg.toLong() / 100).forEach { _ -> Thread.sleep(100); rule.waitForIdle() }
                "stubmodel" -> useStubModel(arg.ifBlank { "openai" })
                "notify" -> {
                    val n = Notification.Builder(rule.activity, "c").setContentTitle(arg.substringAfter(' ')).build()
                    val pkg = arg.substringBefore(' ')
                    Robolectric.setupService(NoteListenerService::class.java)
                        .onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, System.currentTimeMillis()))
                }
                "copy" -> rule.activity.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("t", arg))
                "print" -> rule.onRoot().fetchSemanticsNode().let { println(texts(it, it.size.width.toFloat()).joinToString(" | ")) }
                "shot" -> {
                    val view = rule.activity.window.decorView
                    val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    rule.runOnUiThread { view.draw(Canvas(bmp)) }
                    File(arg).outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("screenshot ${File(arg).absolutePath}")
                }
                else -> error("unknown step: $line")
            }
            rule.waitForIdle()
        }
    }
}

object StartMain {
    @JvmStatic
    fun main(args: Array<String>) {
        println("LLM stand-in at ${llmStub.baseUrl}")
        val result = JUnitCore.runClasses(AppStart::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
