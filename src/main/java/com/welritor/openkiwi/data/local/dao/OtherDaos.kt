package com.welritor.openkiwi.data.local.dao

import androidx.room.Dao

/** Audit rows of the agent. */
@Dao
interface AuditLogDao

/** The agent's memories. */
@Dao
interface MemoryDao
