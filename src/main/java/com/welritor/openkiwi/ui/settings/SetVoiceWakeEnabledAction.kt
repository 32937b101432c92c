/*
 * Holds a fixed on/off value and saves it through UserPreferences.setVoiceWakeEnabled each time
 * this suspend action is invoked.
 */
package com.welritor.openkiwi.ui.settings

import com.welritor.openkiwi.data.preferences.UserPreferences
import kotlinx.coroutines.CoroutineScope

internal class SetVoiceWakeEnabledAction(private val prefs: UserPreferences, private val on: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        prefs.setVoiceWakeEnabled(on)
    }
}
