// Stand-in for MCP servers: a small MCP server (initialize, tools/list, tools/call) whose tools compute
// their results from their arguments, over HTTP (POST JSON-RPC to /mcp) or as a command over stdin/stdout.
package stubs

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.json.addJsonObject
import java.net.InetAddress
import java.net.InetSocketAddress

object McpStub {
    private val tools = mapOf(
        "add_numbers" to ("Adds two numbers a and b" to listOf("a", "b")),
        "count_words" to ("Counts the words of a text" to listOf("text")),
        "reverse_text" to ("Reverses a text" to listOf("text")),
    )

    private fun call(name: String, args: JsonObject): String? {
        fun str(k: String) = args[k]?.jsonPrimitive?.contentOrNull ?: ""
        fun num(k: String) = args[k]?.jsonPrimitive?.let { it.doubleOrNull ?: it.content.toDoubleOrNull() } ?: 0.0
        return when (name) {
            "add_numbers" -> (num("a") + num("b")).let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }
            "count_words" -> str("text").split(Regex("\\s+")).count { it.isNotEmpty() }.toString()
            "reverse_text" -> str("text").reversed()
            else -> null
        }
    }

    fun handle(message: String): String? {
        // Malformed JSON throws here instead of getting the JSON-RPC parse error -32700.
        val req = Json.parseToJsonElement(message).jsonObject
        val id = req["id"] ?: return null
        val params = req["params"] as? JsonObject ?: JsonObject(emptyMap())
        val result: JsonObject = when (req["method"]?.jsonPrimitive?.content) {
            "initialize" -> buildJsonObject {
                // Always answers 2024-11-05 whatever version the client asks for, whereas an MCP
                // server echoes the requested version when it supports it.
                put("protocolVersion", "2024-11-05")
                putJsonObject("capabilities") { putJsonObject("tools") {} }
                putJsonObject("serverInfo") { put("name", "mcp-stub"); put("version", "1") }
            }
            "tools/list" -> buildJsonObject {
                putJsonArray("tools") {
                    tools.forEach { (name, spec) ->
                        addJsonObject {
                            put("name", name)
                            put("description", spec.first)
                            putJsonObject("inputSchema") {
                                put("type", "object")
                                putJsonObject("properties") { spec.second.forEach { p -> putJsonObject(p) { put("type", "string") } } }
                            }
                        }
                    }
                }
            }
            "tools/call" -> {
                val name = params["name"]?.jsonPrimitive?.content ?: ""
                val out = call(name, params["arguments"] as? JsonObject ?: JsonObject(emptyMap()))
                buildJsonObject {
                    // An unknown tool comes back as an isError result, whereas the MCP
                    // specification reports an unknown tool as JSON-RPC error -32602.
                    putJsonArray("content") { addJsonObject { put("type", "text"); put("text", out ?: "unknown tool $name") } }
                    put("isError", out == null)
                }
            }
            else -> return buildJsonObject {
                put("jsonrpc", "2.0"); put("id", id)
                putJsonObject("error") { put("code", -32601); put("message", "method not found") }
            }.toString()
        }
        return JsonObject(mapOf("jsonrpc" to JsonPrimitive("2.0"), "id" to id, "result" to result)).toString()
    }

    fun startHttp(): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/mcp") { ex ->
            val reply = handle(ex.requestBody.bufferedReader().readText())?.toByteArray() ?: ByteArray(0)
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(if (reply.isEmpty()) 202 else 200, if (reply.isEmpty()) -1 else reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        server.start()
        return "http://${server.address.hostString}:${server.address.port}/mcp"
    }

    @JvmStatic
    fun main(args: Array<String>) {
        generateSequence(::readLine).forEach { line -> handle(line)?.let { println(it); System.out.flush() } }
    }
}
