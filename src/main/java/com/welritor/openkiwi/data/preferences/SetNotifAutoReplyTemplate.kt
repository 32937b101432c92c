/*
 * Stores the given auto-reply template in a mutable preferences edit, replacing any earlier value.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setNotifAutoReplyTemplate(template: String) {
    set(UserPreferences.KEY_NOTIF_AUTO_REPLY_TEMPLATE, template)
}
