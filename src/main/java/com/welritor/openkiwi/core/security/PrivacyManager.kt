/*
 * Wipes or exports the user's data, both on the IO dispatcher. Deleting clears every Room table,
 * the preferences and everything in the app's internal files folder. Exporting reads a fixed list
 * of tables through raw SQL cursors, adds the preferences, and writes one JSON document to a
 * timestamped file, which it returns.
 */
package com.welritor.openkiwi.core.security

import android.content.Context
import android.database.Cursor
import com.welritor.openkiwi.data.local.AppDatabase
import com.welritor.openkiwi.data.preferences.UserPreferences
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Each name goes straight into raw SQL, so it must match a table's Room name. Tables not listed,
 * such as audit_logs and token_usage, are cleared on delete but never exported.
 */
private val EXPORTED_TABLES = listOf("sessions", "messages", "memories", "notes", "skills", "model_configs")

/** Exports and deletes all of the user's data. */
class PrivacyManager(private val context: Context, private val database: AppDatabase) {
    suspend fun deleteAllUserData(): Unit = withContext(Dispatchers.IO) {
        database.clearAllTables()
        UserPreferences(context).clear()
        // listFiles returns null when the folder can't be listed, and then nothing is deleted. The
        // agent workspace folder lives here and is deleted too.
        context.filesDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    suspend fun exportAllUserData(): File = withContext(Dispatchers.IO) {
        val settings = UserPreferences(context).all()
        val export = buildJsonObject {
            put("exportedAt", System.currentTimeMillis())
            for (table in EXPORTED_TABLES) putJsonArray(table) {
                database.query("SELECT * FROM $table", null).use { c ->
                    while (c.moveToNext()) addJsonObject {
                        // Each row becomes an object keyed by column name. Integers stay Long,
                        // floats stay Double, nulls become JSON null, and every other column type
                        // is read with getString.
                        for (i in 0 until c.columnCount) put(c.getColumnName(i), when (c.getType(i)) {
                            Cursor.FIELD_TYPE_NULL -> JsonNull
                            Cursor.FIELD_TYPE_INTEGER -> JsonPrimitive(c.getLong(i))
                            Cursor.FIELD_TYPE_FLOAT -> JsonPrimitive(c.getDouble(i))
                            else -> JsonPrimitive(c.getString(i))
                        })
                    }
                }
            }
            putJsonObject("settings") {
                // Booleans and numbers keep their JSON type; any other value is written as its
                // toString text.
                settings.forEach { (key, value) ->
                    put(key, when (value) {
                        is Boolean -> JsonPrimitive(value)
                        is Number -> JsonPrimitive(value)
                        else -> JsonPrimitive(value.toString())
                    })
                }
            }
        }
        // The external files folder is null when shared storage is unavailable; internal storage
        // is used instead.
        val dir = context.getExternalFilesDir(null) ?: context.filesDir
        File(dir, "openkiwi_export_${System.currentTimeMillis()}.json").apply { writeText(export.toString()) }
    }
}
