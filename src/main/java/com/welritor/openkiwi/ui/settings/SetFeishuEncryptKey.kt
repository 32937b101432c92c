/*
 * Forwards the Feishu encrypt key as given to UserPreferences and suspends until that call
 * returns.
 */
package com.welritor.openkiwi.ui.settings

import com.welritor.openkiwi.data.preferences.UserPreferences

internal suspend fun setFeishuEncryptKey(prefs: UserPreferences, key: String) {
    prefs.setFeishuEncryptKey(key)
}
