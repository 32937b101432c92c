/*
 * Covers three rules. The terminal session manager keeps one shell session, "t", across commands.
 * The agent workspace rejects names that climb out of it. CanvasTool rejects an unknown format.
 * run gathers each output line through the callback and pairs the lines with the command's exit
 * status.
 */
package com.welritor.openkiwi.core.terminal

import com.welritor.openkiwi.container
import com.welritor.openkiwi.core.canvas.CanvasContent
import com.welritor.openkiwi.core.canvas.CanvasTool
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TerminalWorkspaceCanvasRulesTest {
    private val terminal get() = container.terminalSessionManager

    private fun run(command: String): Pair<List<String>, Int> = runBlocking {
        val lines = mutableListOf<String>()
        lines to terminal.session("t").run(command) { lines += it }
    }

    @Test
    fun sessionKeepsStateAcrossCommandsAndSyntaxErrorsUntilItEnds() {
        assertEquals(listOf("it's") to 0, run("echo \"it's\""))
        assertEquals(listOf("no newline") to 0, run("printf 'no newline'"))
        assertEquals(0, run("cd / && X=kiwi").second)
        // An unclosed quote gives status 2, yet the next command still sees the directory and X
        // set before it, so the session survived the error.
        assertEquals(2, run("echo \"unclosed").second)
        assertEquals(listOf("/ kiwi") to 0, run("echo \"\$(pwd) \$X\""))
        // exit 3 prints nothing and returns 3. The following echo prints an empty line, which
        // shows the shell restarted without X.
        assertEquals(emptyList<String>() to 3, run("exit 3"))
        assertEquals(listOf("") to 0, run("echo \"\$X\""))
        run("X=kiwi")
        // endSession discards state as well, so the X set just before is gone on the next run.
        terminal.endSession("t")
        assertEquals(listOf("") to 0, run("echo \"\$X\""))
    }

    @Test
    fun workspaceRefusesNamesOutsideItAndCanvasRefusesUnknownFormats() {
        // A leading ../ and a ../ reached through a subfolder must both throw.
        val escaped = runCatching { container.agentWorkspace.write("../evil.md", "x") }
        assertFalse(escaped.isSuccess)
        assertFalse(runCatching { container.agentWorkspace.write("tools/../../evil.md", "x") }.isSuccess)
        val canvas = MutableStateFlow<CanvasContent?>(null)
        val args = buildJsonObject { put("content", "x"); put("format", "pdf") }
        // The unknown format pdf fails, and the canvas flow stays null because nothing was
        // published to it.
        val result = runBlocking { CanvasTool(canvas).execute(args, "s", FlowCollector {}) }
        assertFalse(result.success)
        assertNull(canvas.value)
    }
}
