/*
 * Speaks JSON-RPC 2.0 to MCP servers, either as HTTP POSTs or as lines on a child process's stdin
 * and stdout, and wraps each server's listed tools as AgentTools. connectServer tears down any
 * earlier connection with the same id and publishes CONNECTING. A background coroutine then sends
 * initialize, the initialized notification and tools/list. On success it stores the tools and
 * publishes CONNECTED with their count; on failure it closes the connection and publishes ERROR
 * with the message. States live in one StateFlow map keyed by server id, and tools() merges the
 * tools of every server that got through the handshake.
 */
package com.welritor.openkiwi.core.mcp

import com.welritor.openkiwi.core.tool.AgentTool
import com.welritor.openkiwi.core.tool.ToolResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * One per server. For STDIO, the process and its reader are created on the first send and reused
 * by every later request.
 */
private class McpConnection(private val config: McpServerConfig) {
    private val ids = AtomicInteger()
    /**
     * Held across write and read, so with STDIO each request reads the line that follows its own
     * write; pairing relies on that order, not on the reply id.
     */
    private val lock = Mutex()
    private var process: Process? = null
    private var reader: BufferedReader? = null

    /**
     * Builds a request with a fresh id, starting at 1. An "error" member is rethrown with its
     * "message" text, or with the whole error JSON when it has no message. A reply without
     * "result" yields an empty object.
     */
    suspend fun request(method: String, params: JsonObject = JsonObject(emptyMap())): JsonElement =
        withContext(Dispatchers.IO) {
            val id = ids.incrementAndGet()
            val message = buildJsonObject {
                put("jsonrpc", "2.0")
                put("id", id)
                put("method", method)
                put("params", params)
            }.toString()
            // The !! holds because send returns a string in both transports whenever expectReply
            // is true.
            val reply = Json.parseToJsonElement(lock.withLock { send(message, expectReply = true)!! }).jsonObject
            reply["error"]?.let { throw IllegalStateException(it.jsonObject["message"]?.jsonPrimitive?.contentOrNull ?: it.toString()) }
            reply["result"] ?: JsonObject(emptyMap())
        }

    /**
     * A notification carries no id and no params, and no reply is read for it.
     */
    suspend fun notify(method: String) = withContext(Dispatchers.IO) {
        lock.withLock { send("{\"jsonrpc\":\"2.0\",\"method\":\"$method\"}", expectReply = false) }
    }

    private fun send(message: String, expectReply: Boolean): String? = when (config.transportType) {
        TransportType.HTTP -> {
            val conn = URL(config.url).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = 10_000
            conn.readTimeout = 60_000
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Accept", "application/json, text/event-stream")
            try {
                // A non-2xx status throws, and the finally block still disconnects.
                conn.outputStream.use { it.write(message.toByteArray()) }
                if (conn.responseCode !in 200..299) throw IllegalStateException("HTTP ${conn.responseCode}")
                val body = conn.inputStream.bufferedReader().use { it.readText() }
                // An event-stream body gives the payload of its first "data:" line. For example,
                // "event: message\ndata: {…}" yields "{…}". Any other body is returned whole.
                if (!expectReply) null else body.lines().firstOrNull { it.startsWith("data:") }?.removePrefix("data:")?.trim() ?: body
            } finally {
                conn.disconnect()
            }
        }
        TransportType.STDIO -> {
            // The command runs through "sh -c", so it may contain pipes or arguments.
            val p = process ?: ProcessBuilder("sh", "-c", config.command).start().also {
                process = it
                reader = it.inputStream.bufferedReader()
            }
            // One message per line, flushed so the child can read it before readLine blocks for
            // the reply.
            p.outputStream.write((message + "\n").toByteArray())
            p.outputStream.flush()
            // readLine returns null once the child closes stdout, which is reported as an
            // exception.
            if (!expectReply) null else reader!!.readLine() ?: throw IllegalStateException("MCP 进程已退出")
        }
    }

    fun close() {
        process?.destroy()
    }
}

private class McpTool(
    private val connection: McpConnection,
    override val name: String,
    override val description: String,
    override val parameters: JsonObject,
) : AgentTool {
    override suspend fun execute(args: JsonObject, sessionId: String, output: FlowCollector<String>): ToolResult {
        val result = connection.request("tools/call", buildJsonObject {
            put("name", name)
            put("arguments", args)
        }).jsonObject
        // Joins the "text" fields of the content items with newlines; items without a text field
        // are skipped.
        val text = result["content"]?.jsonArray.orEmpty()
            .mapNotNull { it.jsonObject["text"]?.jsonPrimitive?.contentOrNull }.joinToString("\n")
        // A true isError makes the ToolResult a failure while keeping the text.
        val isError = result["isError"]?.jsonPrimitive?.contentOrNull == "true"
        return ToolResult(!isError, text)
    }
}

/** Connects to the MCP servers and keeps their state and tools. */
class McpManager {
    /**
     * SupervisorJob, so one server's failed or cancelled job does not cancel the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val jobs = ConcurrentHashMap<String, Job>()
    private val connections = ConcurrentHashMap<String, McpConnection>()
    private val serverTools = ConcurrentHashMap<String, List<AgentTool>>()
    private val _serverStates = MutableStateFlow<Map<String, McpServerState>>(emptyMap())
    val serverStates: StateFlow<Map<String, McpServerState>> = _serverStates

    fun tools(): List<AgentTool> = serverTools.values.flatten()

    private fun setState(id: String, state: McpServerState) = _serverStates.update { it + (id to state) }

    fun connectServer(config: McpServerConfig) {
        // Reconnecting cancels the old job, closes the old connection and drops its tools before
        // the new attempt starts.
        disconnectServer(config.id)
        setState(config.id, McpServerState(ConnectionStatus.CONNECTING))
        jobs[config.id] = scope.launch {
            val connection = McpConnection(config)
            // Stored before the handshake so that disconnectServer can close a connection that is
            // still connecting.
            connections[config.id] = connection
            try {
                connection.request("initialize", buildJsonObject {
                    put("protocolVersion", "2024-11-05")
                    put("capabilities", JsonObject(emptyMap()))
                    put("clientInfo", buildJsonObject { put("name", "OpenKiwi"); put("version", "1.0") })
                })
                connection.notify("notifications/initialized")
                // A server without "tools" gives an empty list. A tool without a name throws here,
                // and the catch turns that into ERROR.
                val tools = connection.request("tools/list").jsonObject["tools"]?.jsonArray.orEmpty().map {
                    val t = it.jsonObject
                    McpTool(
                        connection,
                        t["name"]!!.jsonPrimitive.content,
                        t["description"]?.jsonPrimitive?.contentOrNull ?: "",
                        t["inputSchema"] as? JsonObject ?: JsonObject(mapOf("type" to Json.parseToJsonElement("\"object\""))),
                    )
                }
                serverTools[config.id] = tools
                setState(config.id, McpServerState(ConnectionStatus.CONNECTED, tools.size))
            } catch (e: Exception) {
                // Cancellation from disconnectServer is rethrown rather than reported as ERROR.
                if (e is kotlinx.coroutines.CancellationException) throw e
                connection.close()
                setState(config.id, McpServerState(ConnectionStatus.ERROR, error = e.message ?: e.toString()))
            }
        }
    }

    /**
     * Also works for an id that was never connected: its state entry is set to DISCONNECTED, not
     * removed.
     */
    fun disconnectServer(id: String) {
        jobs.remove(id)?.cancel()
        connections.remove(id)?.close()
        serverTools.remove(id)
        setState(id, McpServerState(ConnectionStatus.DISCONNECTED))
    }
}
