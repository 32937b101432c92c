/*
 * Stores the streaming flag under KEY_ENABLE_STREAMING in the caller's MutablePreferences,
 * replacing any earlier value.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/** 开关：是否启用流式输出 */
internal suspend fun setEnableStreaming(
    preferences: MutablePreferences,
    enable: Boolean,
) {
    preferences[UserPreferences.KEY_ENABLE_STREAMING] = enable
}
