/*
 * Turns JSON definition files in a folder into shell-backed agent tools. CustomToolStore lists,
 * reads, toggles and deletes the definitions. enabledTools wraps each enabled definition in a
 * CustomTool, which fills the command template with its arguments and runs it through sh -c.
 */
package com.welritor.openkiwi.core.tool

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.io.File

/** A custom tool as written in the workspace folder `tools/`, one JSON file each. */
@Serializable
data class CustomToolDef(
    val name: String,
    val description: String = "",
    val parameters: List<String> = emptyList(),
    val command: String,
    val enabled: Boolean = true,
)

private class CustomTool(private val def: CustomToolDef) : AgentTool {
    override val name = def.name
    override val description = def.description
    /**
     * Every parameter is a required string, described by its own name.
     */
    override val parameters = stringParams(*def.parameters.map { it to it }.toTypedArray())
    override val dangerous = true

    override suspend fun execute(args: JsonObject, sessionId: String, output: FlowCollector<String>): ToolResult {
        // Each {name} placeholder is replaced by the quoted argument, and a missing argument by
        // ''. For example, command cat {file} with file set to a b runs cat 'a b'.
        val command = def.parameters.fold(def.command) { cmd, p ->
            val value = args[p]?.jsonPrimitive?.contentOrNull ?: ""
            cmd.replace("{$p}", "'" + value.replace("'", "'\\''") + "'")
        }
        return withContext(Dispatchers.IO) {
            val process = ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start()
            // Output, with stderr merged in, is read to the end before waitFor. On failure the
            // exit code is put before the output.
            val text = process.inputStream.bufferedReader().readText()
            val code = process.waitFor()
            ToolResult(code == 0, if (code == 0) text else "退出码 $code\n$text")
        }
    }
}

/** The custom tools that the agent (or the user, through the workspace) wrote into [dir]. */
class CustomToolStore(private val dir: File) {
    /**
     * ignoreUnknownKeys lets files with extra keys still load, and encodeDefaults makes rewritten
     * files list every field.
     */
    private val json = Json { ignoreUnknownKeys = true; prettyPrint = true; encodeDefaults = true }

    private fun files() = dir.listFiles { f -> f.extension == "json" }.orEmpty().sortedBy { it.name }

    /**
     * A file that can't be read or parsed yields null and is silently skipped.
     */
    private fun read(file: File) = runCatching { json.decodeFromString<CustomToolDef>(file.readText()) }.getOrNull()

    fun all(): List<CustomToolDef> = files().mapNotNull { read(it) }

    fun enabledTools(): List<AgentTool> = all().filter { it.enabled }.map { CustomTool(it) }

    fun setEnabled(name: String, enabled: Boolean) {
        // Rewrites every file whose definition has that name, even if several match. The rewrite
        // drops unknown keys and reformats the file.
        files().forEach { f -> read(f)?.takeIf { it.name == name }?.let { f.writeText(json.encodeToString(it.copy(enabled = enabled))) } }
    }

    fun delete(name: String) {
        files().filter { read(it)?.name == name }.forEach { it.delete() }
    }
}
