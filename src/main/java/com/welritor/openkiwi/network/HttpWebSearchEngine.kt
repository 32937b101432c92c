/*
 * Sends a search query to the service set in the settings and turns the JSON answer into
 * `SearchResult` values. Every failure, including a missing address, a network error or a bad
 * reply, comes back as a failed `Result` rather than a thrown exception.
 */
package com.welritor.openkiwi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.URL
import java.net.URLEncoder

/** A search service at the base URL of the settings: GET {base}/search?q=&n= answers {"results":[{title,url,snippet}]}. */
class HttpWebSearchEngine(private val baseUrl: suspend () -> String) : WebSearchEngine {
    override val name = "web"

    override suspend fun search(query: String, maxResults: Int): Result<List<SearchResult>> = runCatching {
        // A trailing slash is trimmed to avoid "//search". A blank address throws, and
        // `runCatching` turns that into a failed `Result` carrying the message.
        val base = baseUrl().trimEnd('/').ifBlank { throw IllegalStateException("未设置搜索服务地址") }
        val body = withContext(Dispatchers.IO) {
            URL("$base/search?q=${URLEncoder.encode(query, "UTF-8")}&n=$maxResults").readText()
        }
        // If the reply has no "results" key, `!!` throws and the search fails. A hit that lacks
        // title, url or snippet gets "" for that field.
        Json.parseToJsonElement(body).jsonObject["results"]!!.jsonArray.map {
            val r = it.jsonObject
            fun field(key: String) = r[key]?.jsonPrimitive?.contentOrNull ?: ""
            SearchResult(field("title"), field("url"), field("snippet"))
        }
    }
}
