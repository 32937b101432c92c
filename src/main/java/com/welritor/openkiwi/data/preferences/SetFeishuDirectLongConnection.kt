/*
 * Stores the direct long-connection flag under KEY_FEISHU_DIRECT_LONG_CONNECTION in the caller's
 * MutablePreferences, replacing any earlier value.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/** 飞书：直连长连接模式开关 */
internal suspend fun setFeishuDirectLongConnection(
    preferences: MutablePreferences,
    enabled: Boolean,
) {
    preferences[UserPreferences.KEY_FEISHU_DIRECT_LONG_CONNECTION] = enabled
}
