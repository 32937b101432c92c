package com.welritor.openkiwi.core.memory

import com.welritor.openkiwi.data.local.dao.MemoryDao

/** Saves and searches the agent's memories. Search ranks by the words a memory shares with the query. */
class MemoryManager(private val memoryDao: MemoryDao) {
    suspend fun saveMemory(content: String, sessionId: String): MemoryEntry {
        val entry = MemoryEntry(content = content.trim(), sessionId = sessionId, createdAt = System.currentTimeMillis())
        return entry.copy(id = memoryDao.insert(entry))
    }

    /** The memories that share the most words with [query]; those of [sessionId] first on a tie. */
    suspend fun searchMemories(query: String, limit: Int, sessionId: String): List<MemoryEntry> {
        val words = wordsOf(query)
        if (words.isEmpty()) return emptyList()
        return memoryDao.getAll()
            .map { it to wordsOf(it.content).count { w -> w in words } }
            .filter { it.second > 0 }
            .sortedWith(compareByDescending<Pair<MemoryEntry, Int>> { it.second }
                .thenByDescending { it.first.sessionId == sessionId }
                .thenByDescending { it.first.createdAt })
            .take(limit)
            .map { it.first }
    }

    suspend fun deleteMemory(id: Long) = memoryDao.delete(id)

    /** Latin words and numbers as they are; Chinese text as its character pairs. */
    private fun wordsOf(text: String): Set<String> {
        val words = mutableSetOf<String>()
        Regex("[\\p{L}\\p{N}]+").findAll(text.lowercase()).forEach { m ->
            val w = m.value
            if (w.any { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN }) {
                if (w.length == 1) words += w else w.windowed(2).forEach { words += it }
            } else if (w.length > 1) {
                words += w
            }
        }
        return words
    }
}
