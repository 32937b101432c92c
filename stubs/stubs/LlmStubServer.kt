// Stands in for the LLM API servers (OpenAI-compatible chat completions and the Anthropic-style messages protocol) for tests and the start command.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.*

class LlmStubServer {
    private val log = CopyOnWriteArrayList<String>()
    private val ids = AtomicInteger()
    private val host = InetAddress.getLoopbackAddress()
    private val pool = Executors.newCachedThreadPool()
    private var server: HttpServer? = null

    val baseUrl: String
        get() = "http://" + host.hostAddress.let { if (host is Inet6Address) "[$it]" else it } + ":${server!!.address.port}/v1"

    val requests: List<String> get() = log.toList()

    fun start(): LlmStubServer = apply {
        server = HttpServer.create(InetSocketAddress(host, 0), 0).also {
            it.executor = pool
            it.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
            it.start()
        }
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimEnd('/')
        if (path != "/v1/chat/completions" && path != "/v1/messages") return send(ex, 404, failure("no route for $path"))
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8).also { log += it }
        val req = runCatching { Json.parseToJsonElement(body).jsonObject }
            .getOrElse { return send(ex, 400, failure("bad JSON: ${it.message}")) }
        if (path.endsWith("messages")) anthropic(ex, req) else openAi(ex, req)
    }

    private class Reply(val reasoning: String, val text: String?, val tool: String?, val args: String, val prompt: Int) {
        val completion = tokens(reasoning.length + (text ?: args).length)
    }

    // Only the message texts, the last tool result and the offered tool names shape the reply;
    // settings such as max_tokens, temperature and tool_choice are ignored, unlike in the real
    // APIs.
    private fun reply(req: JsonObject, said: String, isUser: Boolean, result: String?, resultTool: String?, offered: List<String>): Reply {
        val prompt = tokens(chars(req["messages"]) + chars(req["system"]))
        if (result != null) {
            val think = "A result of tool $resultTool came back, ${result.length} characters long."
            return Reply(think, "Tool $resultTool returned: \"$result\".", null, "", prompt)
        }
        GUI_TASK.find(said)?.takeIf { isUser }?.let { return gui(it.groupValues[1], said, prompt) }
        val head = said.trim().split(Regex("\\s+")).take(3).joinToString(" ").take(24)
        val think = "The user wrote ${said.length} characters, starting with \"$head\"."
        val m = TOOL_COMMAND.find(said)?.takeIf { isUser }
            ?: return Reply(think, "You said: \"$said\" (${said.length} characters).", null, "", prompt)
        val name = m.groupValues[1]
        val args = runCatching { Json.parseToJsonElement(m.groupValues[2]).jsonObject.toString() }.getOrDefault("{}")
        if (name in offered) return Reply("$think They ask for tool $name with $args.", null, name, args, prompt)
        val text = "The tool $name is not available; offered: ${offered.joinToString().ifEmpty { "none" }}."
        return Reply("$think They ask for tool $name.", text, null, "", prompt)
    }

    private fun gui(task: String, said: String, prompt: Int): Reply {
        val clicked = Regex("""click (\d+)""").findAll(said.substringBefore("Screen:")).map { it.groupValues[1] }.toSet()
        val node = Regex("""^\[(\d+)] (.+)$""", RegexOption.MULTILINE).findAll(said.substringAfter("Screen:"))
            .firstOrNull { it.groupValues[1] !in clicked && it.groupValues[2].trim() in task }
            ?: return Reply("Nothing that the task names is left to click.", "done", null, "", prompt)
        val (n, label) = node.destructured
        return Reply("The task names \"${label.trim()}\", shown as node $n.", "click $n", null, "", prompt)
    }

    private fun openAi(ex: HttpExchange, req: JsonObject) {
        val msgs = req["messages"].objects()
        val last = msgs.lastOrNull()
        val result = last?.takeIf { it.str("role") == "tool" }
        val resultTool = msgs.flatMap { it["tool_calls"].objects() }
            .firstOrNull { it.str("id") == result?.str("tool_call_id") }
        val said = textOf(msgs.lastOrNull { it.str("role") == "user" }?.get("content"))
        val r = reply(req, said, last?.str("role") == "user", result?.let { textOf(it["content"]) },
            resultTool?.get("function")?.jsonObject?.str("name"),
            req["tools"].objects().mapNotNull { it["function"]?.jsonObject?.str("name") })
        val n = ids.incrementAndGet()
        val finish = if (r.tool != null) "tool_calls" else "stop"
        val usage = obj("prompt_tokens" to r.prompt, "completion_tokens" to r.completion, "total_tokens" to r.prompt + r.completion)
        fun envelope(kind: String, choices: List<JsonObject>, usage: JsonObject? = null) = obj(
            "id" to "chatcmpl-$n", "object" to kind, "created" to System.currentTimeMillis() / 1000,
            "model" to req.str("model"), "choices" to choices, "usage" to usage,
        )
        fun call(args: String, head: Boolean) = obj("index" to 0, "function" to obj("arguments" to args)) +
            if (head) obj("id" to "call_$n", "type" to "function", "function" to obj("name" to r.tool, "arguments" to args)) else emptyMap()
        if (req["stream"]?.jsonPrimitive?.booleanOrNull != true) {
            // reasoning_content is a field that OpenAI's own chat completions API does not return.
            val message = obj("role" to "assistant", "content" to r.text, "reasoning_content" to r.reasoning,
                "tool_calls" to r.tool?.let { listOf(call(r.args, true) - "index") })
            val choice = obj("index" to 0, "message" to message, "finish_reason" to finish)
            return send(ex, 200, envelope("chat.completion", listOf(choice), usage))
        }
        fun chunk(vararg delta: Pair<String, Any?>, finishReason: String? = null) = envelope(
            "chat.completion.chunk", listOf(obj("index" to 0, "delta" to obj(*delta), "finish_reason" to finishReason)),
        )
        val events = mutableListOf(chunk("role" to "assistant"))
        pieces(r.reasoning).forEach { events += chunk("reasoning_content" to it) }
        if (r.tool != null) {
            val calls = listOf(call("", true)) + pieces(r.args).map { call(it, false) }
            calls.forEach { events += chunk("tool_calls" to listOf(it)) }
        } else {
            pieces(r.text.orEmpty()).forEach { events += chunk("content" to it) }
        }
        events += chunk(finishReason = finish)
        if (req["stream_options"]?.jsonObject?.get("include_usage")?.jsonPrimitive?.booleanOrNull == true) {
            events += envelope("chat.completion.chunk", emptyList(), usage)
        }
        sse(ex, events.map { null to it } + (null to null))
    }

    private fun anthropic(ex: HttpExchange, req: JsonObject) {
        val msgs = req["messages"].objects()
        val last = msgs.lastOrNull()?.takeIf { it.str("role") == "user" }
        val result = last?.get("content").objects().firstOrNull { it.str("type") == "tool_result" }
        val resultTool = msgs.flatMap { it["content"].objects() }
            .firstOrNull { it.str("type") == "tool_use" && it.str("id") == result?.str("tool_use_id") }
        val said = msgs.filter { it.str("role") == "user" }.map { textOf(it["content"]) }.lastOrNull { it.isNotEmpty() }
        val r = reply(req, said.orEmpty(), last != null && result == null, result?.let { textOf(it["content"]) },
            resultTool?.str("name"), req["tools"].objects().mapNotNull { it.str("name") })
        val n = ids.incrementAndGet()
        val stop = if (r.tool != null) "tool_use" else "end_turn"
        val output = obj("output_tokens" to r.completion)
        // A thinking block is always sent, without a signature, whereas the Anthropic Messages API
        // returns signed thinking blocks only when extended thinking is enabled.
        val thinking = obj("type" to "thinking", "thinking" to r.reasoning)
        val answer = if (r.tool != null) obj("type" to "tool_use", "id" to "toolu_$n", "name" to r.tool, "input" to Json.parseToJsonElement(r.args))
            else obj("type" to "text", "text" to r.text)
        fun message(content: List<JsonObject>, stopReason: String?) = obj(
            "id" to "msg_$n", "type" to "message", "role" to "assistant", "model" to req.str("model"),
            "content" to content, "stop_reason" to stopReason, "usage" to output + obj("input_tokens" to r.prompt),
        )
        if (req["stream"]?.jsonPrimitive?.booleanOrNull != true) {
            return send(ex, 200, message(listOf(thinking, answer), stop))
        }
        val events = mutableListOf<Pair<String?, JsonObject?>>()
        fun event(type: String, vararg fields: Pair<String, Any?>) { events += type to obj("type" to type, *fields) }
        fun block(index: Int, start: JsonObject, kind: String, key: String, text: String) {
            event("content_block_start", "index" to index, "content_block" to start)
            pieces(text).forEach { event("content_block_delta", "index" to index, "delta" to obj("type" to kind, key to it)) }
            event("content_block_stop", "index" to index)
        }
        // This stream has no ping events, which the Anthropic API sends among the other events.
        event("message_start", "message" to message(emptyList(), null))
        block(0, obj("type" to "thinking", "thinking" to ""), "thinking_delta", "thinking", r.reasoning)
        if (r.tool != null) block(1, answer + obj("input" to emptyMap<String, Any>()), "input_json_delta", "partial_json", r.args)
        else block(1, obj("type" to "text", "text" to ""), "text_delta", "text", r.text.orEmpty())
        event("message_delta", "delta" to obj("stop_reason" to stop), "usage" to output)
        event("message_stop")
        sse(ex, events)
    }

    private fun send(ex: HttpExchange, status: Int, body: JsonObject) {
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun sse(ex: HttpExchange, events: List<Pair<String?, JsonObject?>>) {
        ex.responseHeaders.add("Content-Type", "text/event-stream")
        ex.sendResponseHeaders(200, 0)
        for ((name, data) in events) {
            val text = (name?.let { "event: $it\n" } ?: "") + "data: ${data ?: "[DONE]"}\n\n"
            ex.responseBody.write(text.toByteArray())
            ex.responseBody.flush()
        }
    }

    private companion object {
        val TOOL_COMMAND = Regex("""(?:调用工具|call tool)\s+([\w.\-]+)\s*(\{.*})?""", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))

        val GUI_TASK = Regex("""^GUI task: (.*)$""", RegexOption.MULTILINE)

        /**
         * Token counts are estimated as ceil(chars / 4), at least 1, rather than by a real
         * tokenizer: 10 characters give (10 + 3) / 4 = 3, and an empty string gives 1.
         */
        fun tokens(chars: Int) = maxOf(1, (chars + 3) / 4)

        fun failure(message: String) = obj("error" to obj("type" to "stub_error", "message" to message))

        fun obj(vararg fields: Pair<String, Any?>): JsonObject =
            JsonObject(fields.filter { it.second != null }.associate { it.first to json(it.second) })

        operator fun JsonObject.plus(other: Map<String, JsonElement>) = JsonObject(toMap() + other)

        fun json(v: Any?): JsonElement = when (v) {
            is JsonElement -> v
            is String -> JsonPrimitive(v)
            is Number -> JsonPrimitive(v)
            is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to json(it.value) })
            is List<*> -> JsonArray(v.map(::json))
            else -> JsonNull
        }

        fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull

        fun JsonElement?.objects(): List<JsonObject> = (this as? JsonArray).orEmpty().filterIsInstance<JsonObject>()

        fun textOf(content: JsonElement?): String = when (content) {
            is JsonPrimitive -> content.contentOrNull.orEmpty()
            is JsonArray -> content.joinToString("") { (it as? JsonObject)?.str("text") ?: (it as? JsonPrimitive)?.content.orEmpty() }
            else -> ""
        }

        fun chars(e: JsonElement?): Int = when (e) {
            is JsonPrimitive -> if (e.isString) e.content.length else 0
            is JsonArray -> e.sumOf { chars(it) }
            is JsonObject -> e.values.sumOf { chars(it) }
            else -> 0
        }

        fun pieces(s: String): List<String> {
            val out = mutableListOf<String>()
            var i = 0
            while (i < s.length) {
                var j = minOf(s.length, i + maxOf(1, (s.length + 3) / 4))
                if (j < s.length && s[j].isLowSurrogate()) j++
                out += s.substring(i, j)
                i = j
            }
            return out
        }
    }
}
