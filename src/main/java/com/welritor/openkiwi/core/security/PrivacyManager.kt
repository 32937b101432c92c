package com.welritor.openkiwi.core.security

import android.content.Context
import com.welritor.openkiwi.data.local.AppDatabase
import java.io.File

/** Exports and deletes all of the user's data. */
class PrivacyManager(private val context: Context, private val database: AppDatabase) {
    suspend fun deleteAllUserData(): Unit = TODO("Settings: appearance, agent behaviour, data, token usage and Feishu")

    suspend fun exportAllUserData(): File = TODO("Settings: appearance, agent behaviour, data, token usage and Feishu")
}
