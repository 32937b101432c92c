/*
 * Stores the theme mode string in a preferences edit, replacing any earlier mode.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setThemeMode(mode: String) {
    set(UserPreferences.KEY_THEME_MODE, mode)
}
