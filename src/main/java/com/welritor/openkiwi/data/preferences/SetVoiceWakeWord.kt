/*
 * Stores the voice wake word in a preferences edit, replacing any earlier word.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setVoiceWakeWord(word: String) {
    set(UserPreferences.KEY_VOICE_WAKE_WORD, word)
}
