/*
 * Stores the Feishu app secret as a plain String preference under KEY_FEISHU_APP_SECRET,
 * overwriting the previous value.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/** 飞书 App Secret */
internal suspend fun setFeishuAppSecret(
    preferences: MutablePreferences,
    secret: String,
) {
    preferences[UserPreferences.KEY_FEISHU_APP_SECRET] = secret
}
