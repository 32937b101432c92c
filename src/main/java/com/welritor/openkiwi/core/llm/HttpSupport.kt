/*
 * Shared HTTP plumbing for the model clients. postJson returns a cold flow that POSTs a JSON body
 * and lets the caller's read block emit values from the response, retrying with growing delays.
 * open builds the connection, with an optional HTTP proxy and timeouts. forEachSseData reads the
 * data lines of a server-sent event stream.
 */
package com.welritor.openkiwi.core.llm

import com.welritor.openkiwi.core.model.ModelConfig
import java.io.BufferedReader
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.json.Json

/** A model server refused a request: [status] is the HTTP status (200 for an error reported in the body). */
class LlmException(val status: Int, message: String) : Exception(message)

/**
 * Lenient JSON: unknown keys are ignored, null fields are omitted when encoding, and default
 * values are written.
 */
internal val LlmJson = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    encodeDefaults = true
}

private const val RETRY_DELAY_MS = 500L

internal fun <T> postJson(
    config: ModelConfig,
    url: String,
    headers: Map<String, String>,
    body: String,
    read: suspend FlowCollector<T>.(BufferedReader) -> Unit,
): Flow<T> = flow {
    var attempt = 0
    while (true) {
        var emitted = false
        // Wraps the outer collector to record whether anything was emitted, since retrying after
        // partial output would repeat it to the caller.
        val out = FlowCollector<T> { emitted = true; this@flow.emit(it) }
        val conn = open(config, url, headers)
        try {
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val status = conn.responseCode
            if (status in 200..299) {
                conn.inputStream.bufferedReader(Charsets.UTF_8).use { out.read(it) }
                return@flow
            }
            val text = conn.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            // Only 429 and 5xx responses are retried. Any other status, or a failure on the last
            // allowed attempt, throws with the error body, or "HTTP <status>" when the body is
            // blank.
            if ((status != 429 && status < 500) || attempt >= config.maxRetries) {
                throw LlmException(status, text.ifBlank { "HTTP $status" })
            }
        } catch (e: IOException) {
            // An I/O error is retried only if nothing was emitted yet and attempts remain.
            if (emitted || attempt >= config.maxRetries) throw e
        } finally {
            conn.disconnect()
        }
        // The delay grows linearly: 500 ms after the first failure, then 1000 ms after the second.
        // With maxRetries 2 there are three attempts in all.
        attempt++
        delay(RETRY_DELAY_MS * attempt)
    }
}.flowOn(Dispatchers.IO)

private fun open(config: ModelConfig, url: String, headers: Map<String, String>): HttpURLConnection {
    val host = config.proxyHost
    val port = config.proxyPort
    val proxy = if (host.isNullOrBlank() || port == null) {
        Proxy.NO_PROXY
    } else {
        Proxy(Proxy.Type.HTTP, InetSocketAddress(host, port))
    }
    return (URL(url).openConnection(proxy) as HttpURLConnection).apply {
        requestMethod = "POST"
        doOutput = true
        // timeoutSeconds is converted to milliseconds and applies both to connecting and to
        // waiting on reads.
        connectTimeout = config.timeoutSeconds * 1000
        readTimeout = config.timeoutSeconds * 1000
        setRequestProperty("Content-Type", "application/json; charset=utf-8")
        headers.forEach { (k, v) -> setRequestProperty(k, v) }
    }
}

internal inline fun BufferedReader.forEachSseData(onData: (String) -> Unit) {
    while (true) {
        // Lines that do not start with "data:" are skipped, such as event names, comments and
        // blank separators. A [DONE] payload ends the stream.
        val line = readLine() ?: return
        if (!line.startsWith("data:")) continue
        val data = line.substring(5).trim()
        if (data == "[DONE]") return
        if (data.isNotEmpty()) onData(data)
    }
}
