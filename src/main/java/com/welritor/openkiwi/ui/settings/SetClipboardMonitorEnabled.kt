/*
 * Forwards the clipboard monitoring on/off flag to UserPreferences and suspends until that call
 * returns.
 */
package com.welritor.openkiwi.ui.settings

import com.welritor.openkiwi.data.preferences.UserPreferences

internal suspend fun setClipboardMonitorEnabled(prefs: UserPreferences, on: Boolean) {
    prefs.setClipboardMonitorEnabled(on)
}
