/*
 * Writes a string under a caller-chosen key in a preferences edit, replacing any existing value.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

suspend fun MutablePreferences.setString(prefKey: Preferences.Key<String>, value: String) {
    set(prefKey, value)
}
