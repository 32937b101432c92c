/*
 * Stores the notification model id in a preferences edit, replacing any previous id.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setNotificationModelId(id: String) {
    set(UserPreferences.KEY_NOTIFICATION_MODEL_ID, id)
}
