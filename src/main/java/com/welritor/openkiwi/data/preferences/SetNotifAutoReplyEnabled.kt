/*
 * Stores the notification auto-reply on/off flag under KEY_NOTIF_AUTO_REPLY in the caller's
 * MutablePreferences, replacing any earlier value.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

// ── 通知自动回复 ────────────────────────────────────────────────────────────

/** 开关：是否开启通知自动回复 */
internal suspend fun setNotifAutoReplyEnabled(
    preferences: MutablePreferences,
    enabled: Boolean,
) {
    preferences[UserPreferences.KEY_NOTIF_AUTO_REPLY] = enabled
}
