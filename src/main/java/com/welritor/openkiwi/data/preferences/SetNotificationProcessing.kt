/*
 * Stores the notification processing flag in a preferences edit, replacing any earlier value.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setNotificationProcessing(enabled: Boolean) {
    set(UserPreferences.KEY_NOTIFICATION_PROCESSING, enabled)
}
