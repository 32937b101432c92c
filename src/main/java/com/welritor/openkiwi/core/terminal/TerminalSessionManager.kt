/*
 * Keeps one long-lived sh process per chat session, so the working folder and variables set by one
 * command carry over to the next. Each command is written to the shell's stdin, followed by an
 * echo of a unique marker and the exit status. Lines are read back and streamed until that marker
 * appears.
 */
package com.welritor.openkiwi.core.terminal

import android.content.Context
import com.welritor.openkiwi.core.tool.AgentTool
import com.welritor.openkiwi.core.tool.ToolResult
import com.welritor.openkiwi.core.tool.stringParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** Runs shell commands in sessions on the device. */
class TerminalSessionManager(private val context: Context) {
    private val sessions = ConcurrentHashMap<String, Session>()

    inner class Session {
        val process: Process = ProcessBuilder("sh").directory(context.filesDir).redirectErrorStream(true).start()
        private val input = process.outputStream.bufferedWriter()
        private val output = process.inputStream.bufferedReader()
        private val lock = Mutex()

        // The mutex stops two commands on one session from interleaving their writes and reads.
        suspend fun run(command: String, onLine: suspend (String) -> Unit): Int = lock.withLock {
            val marker = "__end_${UUID.randomUUID()}__"
            withContext(Dispatchers.IO) {
                // The command is single-quoted for eval, with each ' turned into '\''. Its stdin
                // is /dev/null, so it can't swallow later input meant for the shell.
                input.write("command eval '${command.replace("'", "'\\''")}' </dev/null\necho $marker\$?\n")
                input.flush()
            }
            var line: String
            while (true) {
                // If the shell has exited, readLine returns null and the process's exit value is
                // returned instead.
                line = withContext(Dispatchers.IO) { output.readLine().also { if (it == null) process.waitFor() } } ?: return process.exitValue()
                if (marker in line) break
                onLine(line)
            }
            val at = line.indexOf(marker)
            // Output without a final newline lands on the marker's line, for example abc followed
            // by the marker. That leading text is still delivered.
            if (at > 0) onLine(line.substring(0, at))
            // The rest of the line is the status printed by $?, or -1 if it isn't a number.
            line.substring(at + marker.length).toIntOrNull() ?: -1
        }
    }

    /**
     * A dead process is replaced by a fresh shell under the same id.
     */
    fun session(id: String): Session = sessions[id]?.takeIf { it.process.isAlive } ?: Session().also { sessions[id] = it }

    fun endSession(id: String) {
        sessions.remove(id)?.process?.destroy()
    }
}

/** Runs a shell command for the agent in the chat session's shell; the output streams to the chat. */
class TerminalTool(private val terminal: TerminalSessionManager) : AgentTool {
    override val name = "terminal"
    override val description = "在设备的 shell 会话中运行命令，返回输出和退出码"
    override val parameters = stringParams("command" to "要运行的 shell 命令")
    override val dangerous = true

    override suspend fun execute(args: JsonObject, sessionId: String, output: FlowCollector<String>): ToolResult {
        val command = args["command"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
            ?: return ToolResult(false, "缺少 command")
        val text = StringBuilder()
        // Each line goes to the chat as it arrives and is also collected for the model's result.
        val code = terminal.session(sessionId).run(command) { output.emit(it + "\n"); text.append(it).append('\n') }
        return ToolResult(code == 0, "$text[退出码 $code]")
    }
}
