/*
 * Holds one wake word and saves it through UserPreferences.setVoiceWakeWord each time this suspend
 * action is invoked.
 */
package com.welritor.openkiwi.ui.settings

import com.welritor.openkiwi.data.preferences.UserPreferences
import kotlinx.coroutines.CoroutineScope

internal class SetVoiceWakeWordAction(private val prefs: UserPreferences, private val word: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        prefs.setVoiceWakeWord(word)
    }
}
