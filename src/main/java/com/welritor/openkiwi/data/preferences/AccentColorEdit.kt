/*
 * Writes the accent colour string into mutable preferences, replacing any earlier value.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.accentColorEdit(color: String) {
    this[UserPreferences.KEY_ACCENT_COLOR] = color
}
