/*
 * Stores memories through MemoryDao and finds them by word overlap. Saving trims the text and
 * stamps the current time. Searching loads every memory and scores them in memory, not in the
 * database.
 */
package com.welritor.openkiwi.core.memory

import com.welritor.openkiwi.data.local.dao.MemoryDao
import com.welritor.openkiwi.util.wordsOf

/** Saves and searches the agent's memories. Search ranks by the words a memory shares with the query. */
class MemoryManager(private val memoryDao: MemoryDao) {
    suspend fun saveMemory(content: String, sessionId: String): MemoryEntry {
        val entry = MemoryEntry(content = content.trim(), sessionId = sessionId, createdAt = System.currentTimeMillis())
        // The DAO's insert result becomes the id of the returned copy.
        return entry.copy(id = memoryDao.insert(entry))
    }

    suspend fun searchMemories(query: String, limit: Int, sessionId: String): List<MemoryEntry> {
        val words = wordsOf(query)
        if (words.isEmpty()) return emptyList()
        // The score is how many query words occur among the memory's words; a one-character query
        // word also counts if it appears anywhere in the raw content. Zero scores are dropped.
        // Ties go first to the caller's session, then to newer memories.
        return memoryDao.getAll()
            .map { m -> wordsOf(m.content).let { mine -> m to words.count { w -> w in mine || w.length == 1 && w in m.content } } }
            .filter { it.second > 0 }
            .sortedWith(compareByDescending<Pair<MemoryEntry, Int>> { it.second }
                .thenByDescending { it.first.sessionId == sessionId }
                .thenByDescending { it.first.createdAt })
            .take(limit)
            .map { it.first }
    }

    suspend fun deleteMemory(id: Long) = memoryDao.delete(id)
}
