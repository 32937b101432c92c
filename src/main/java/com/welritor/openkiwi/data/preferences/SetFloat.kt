/*
 * Writes any Float under a caller-chosen key; the key's type parameter Preferences.Key<Float>
 * keeps other value types out at compile time.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** 设置通用 Float 值到 DataStore */
internal suspend fun setFloat(
    preferences: MutablePreferences,
    key: Preferences.Key<Float>,
    value: Float,
) {
    preferences[key] = value
}
