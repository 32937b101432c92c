/*
 * Hands the Feishu app secret straight to UserPreferences without trimming or checking it.
 */
package com.welritor.openkiwi.ui.settings

import com.welritor.openkiwi.data.preferences.UserPreferences

internal suspend fun setFeishuAppSecret(prefs: UserPreferences, secret: String) {
    prefs.setFeishuAppSecret(secret)
}
