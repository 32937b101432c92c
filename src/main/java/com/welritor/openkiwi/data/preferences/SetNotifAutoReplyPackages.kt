/*
 * Stores the comma-separated package list as one unparsed string under
 * KEY_NOTIF_AUTO_REPLY_PACKAGES, with no splitting or validation here.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/** 通知自动回复允许的包名（逗号分隔） */
internal suspend fun setNotifAutoReplyPackages(
    preferences: MutablePreferences,
    csv: String,
) {
    preferences[UserPreferences.KEY_NOTIF_AUTO_REPLY_PACKAGES] = csv
}
