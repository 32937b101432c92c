/*
 * Stores the Feishu encrypt key string as given under KEY_FEISHU_ENCRYPT_KEY, with no format
 * check.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/** 飞书 Encrypt Key */
internal suspend fun setFeishuEncryptKey(
    preferences: MutablePreferences,
    key: String,
) {
    preferences[UserPreferences.KEY_FEISHU_ENCRYPT_KEY] = key
}
