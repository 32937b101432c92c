/*
 * Stores the Feishu app ID string as given under KEY_FEISHU_APP_ID, with no trimming or
 * validation.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/** 飞书 App ID */
internal suspend fun setFeishuAppId(
    preferences: MutablePreferences,
    id: String,
) {
    preferences[UserPreferences.KEY_FEISHU_APP_ID] = id
}
