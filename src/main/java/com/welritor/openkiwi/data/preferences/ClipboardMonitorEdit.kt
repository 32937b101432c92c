/*
 * Records whether clipboard monitoring is enabled, overwriting the stored flag in mutable
 * preferences.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.clipboardMonitorEdit(enabled: Boolean) {
    this[UserPreferences.KEY_CLIPBOARD_MONITOR] = enabled
}
