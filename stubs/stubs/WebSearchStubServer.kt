// Stand-in for the web search service: GET /search?q=&n= answers {"results":[{title,url,snippet}]} from a
// small local corpus, ranked by how many of the query's words each document holds.
package stubs

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

object WebSearchStub {
    /**
     * Results come only from these six fixed entries, matched on whole words, so a query that
     * shares no word with them gets an empty list where a real web search would find pages.
     */
    private val corpus = listOf(
        Triple("Kiwifruit", "https://example.org/kiwifruit", "The kiwifruit is an edible berry rich in vitamin C, grown in New Zealand and China."),
        Triple("Kiwi bird", "https://example.org/kiwi-bird", "The kiwi is a flightless bird native to New Zealand, active at night."),
        Triple("Green tea", "https://example.org/green-tea", "Green tea is made from unoxidized leaves and is popular in China and Japan."),
        Triple("Android", "https://example.org/android", "Android is a mobile operating system based on the Linux kernel."),
        Triple("Jetpack Compose", "https://example.org/compose", "Jetpack Compose is Android's toolkit for building native UI declaratively."),
        Triple("Model Context Protocol", "https://example.org/mcp", "MCP lets applications give tools and context to language models over JSON-RPC."),
    )

    private fun words(text: String) = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.length > 1 }.toSet()

    fun start(): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/search") { ex ->
            val query = ex.requestURI.rawQuery.orEmpty().split('&').associate {
                it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val q = words(query["q"].orEmpty())
            val hits = corpus.map { it to words(it.first + " " + it.third).count { w -> w in q } }
                .filter { it.second > 0 }.sortedByDescending { it.second }.take(query["n"]?.toIntOrNull() ?: 5)
            val body = buildJsonObject {
                putJsonArray("results") {
                    hits.forEach { (d, _) -> addJsonObject { put("title", d.first); put("url", d.second); put("snippet", d.third) } }
                }
            }.toString().toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        return "http://${server.address.hostString}:${server.address.port}"
    }
}
