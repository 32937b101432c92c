/*
 * Stores the voice wake flag in a preferences edit, replacing any earlier value.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setVoiceWakeEnabled(enabled: Boolean) {
    set(UserPreferences.KEY_VOICE_WAKE_ENABLED, enabled)
}
