/*
 * Passes the Feishu app ID unchanged to UserPreferences and suspends until that call returns.
 */
package com.welritor.openkiwi.ui.settings

import com.welritor.openkiwi.data.preferences.UserPreferences

internal suspend fun setFeishuAppId(prefs: UserPreferences, appId: String) {
    prefs.setFeishuAppId(appId)
}
