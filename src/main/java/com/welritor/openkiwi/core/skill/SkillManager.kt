/*
 * Keeps the agent's workflow skills in the skills table, one row per name, and offers them as a
 * live Flow or as an enabled-only snapshot.
 */
package com.welritor.openkiwi.core.skill

import com.welritor.openkiwi.data.local.AppDatabase
import com.welritor.openkiwi.data.local.entity.SkillEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.util.UUID

/** The workflow skills that the agent saved. */
class SkillManager(private val database: AppDatabase) {
    val skills: Flow<List<SkillEntity>> get() = database.skillDao().observeAll()

    suspend fun saveSkill(name: String, description: String, category: String, steps: List<String>) {
        // Reuses the id of an existing skill with the same name, so the REPLACE upsert overwrites
        // that row instead of adding a duplicate.
        val id = database.skillDao().getAll().find { it.name == name }?.id ?: UUID.randomUUID().toString()
        // Steps are stored as a JSON string array, which LoadSkillTool decodes. The timestamp is
        // reset on every save.
        database.skillDao().upsert(SkillEntity(id, name, description, category, "workflow", true, Json.encodeToString(steps), System.currentTimeMillis()))
    }

    suspend fun enabledSkills(): List<SkillEntity> = database.skillDao().getAll().filter { it.isEnabled }

    suspend fun setEnabled(id: String, enabled: Boolean) = database.skillDao().setEnabled(id, enabled)

    suspend fun delete(id: String) = database.skillDao().delete(id)
}
