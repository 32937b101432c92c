/*
 * Saves the token string fixed at construction as the Feishu verification token preference when
 * save runs.
 */
package com.welritor.openkiwi.ui.settings

import com.welritor.openkiwi.data.preferences.UserPreferences

class FeishuVerificationTokenSaver(
    private val prefs: UserPreferences,
    private val token: String,
) {
    suspend fun save() {
        prefs.setFeishuVerificationToken(token)
    }
}
