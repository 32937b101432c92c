package com.welritor.openkiwi.core.tool

import com.welritor.openkiwi.core.model.FunctionSpec
import com.welritor.openkiwi.core.model.ToolSpec
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** What a tool run gives back to the model, and the files it made. */
data class ToolResult(
    val success: Boolean,
    val output: String,
    val artifacts: List<ToolArtifact> = emptyList(),
)

/** A tool that the agent can call. A [dangerous] one asks the user first when confirmation is on. */
interface AgentTool {
    val name: String
    val description: String
    val parameters: JsonObject
    val dangerous: Boolean get() = false

    suspend fun execute(args: JsonObject, sessionId: String, output: FlowCollector<String>): ToolResult

    fun spec() = ToolSpec(function = FunctionSpec(name, description, parameters))
}

/** The tools the agent has: the built-in ones, and sources of tools that change (custom tools, MCP servers). */
class ToolRegistry {
    private val tools = LinkedHashMap<String, AgentTool>()
    private val sources = mutableListOf<() -> List<AgentTool>>()

    fun register(tool: AgentTool) {
        tools[tool.name] = tool
    }

    fun addSource(source: () -> List<AgentTool>) {
        sources += source
    }

    fun builtIn(): List<AgentTool> = tools.values.toList()

    fun all(): List<AgentTool> = builtIn() + sources.flatMap { it() }

    operator fun get(name: String): AgentTool? = tools[name] ?: all().firstOrNull { it.name == name }
}

/** The JSON schema of an object of string properties; [props] maps each name to its description. */
fun stringParams(vararg props: Pair<String, String>, required: List<String> = props.map { it.first }) = buildJsonObject {
    put("type", "object")
    putJsonObject("properties") {
        props.forEach { (name, description) ->
            putJsonObject(name) {
                put("type", "string")
                put("description", description)
            }
        }
    }
    putJsonArray("required") { required.forEach { add(it) } }
}
