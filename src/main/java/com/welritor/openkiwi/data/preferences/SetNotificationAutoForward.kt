/*
 * Stores the auto-forward flag in a mutable preferences edit, replacing any earlier value.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setNotificationAutoForward(enabled: Boolean) {
    set(UserPreferences.KEY_NOTIF_AUTO_FORWARD, enabled)
}
