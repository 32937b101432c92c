/*
 * Contract for a named search backend whose suspending search returns results or failure inside
 * Result.
 */
package com.welritor.openkiwi.network

interface WebSearchEngine {
    val name: String
    suspend fun search(query: String, maxResults: Int = 10): Result<List<SearchResult>>
}
