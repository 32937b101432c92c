/*
 * Stores the history-message count under KEY_MAX_CONTEXT_MESSAGES unchecked, so zero or negative
 * values are written as given.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/** 上下文最多携带历史消息数 */
internal suspend fun setMaxContextMessages(
    preferences: MutablePreferences,
    max: Int,
) {
    preferences[UserPreferences.KEY_MAX_CONTEXT_MESSAGES] = max
}
