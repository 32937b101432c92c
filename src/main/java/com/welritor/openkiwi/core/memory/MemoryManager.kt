package com.welritor.openkiwi.core.memory

import com.welritor.openkiwi.data.local.dao.MemoryDao

/** Saves and searches the agent's memories. */
class MemoryManager(private val memoryDao: MemoryDao) {
    suspend fun searchMemories(query: String, limit: Int, sessionId: String): List<MemoryEntry> =
        TODO("Memory, Tasks and Audit log screens, and the agent's memory")
}
