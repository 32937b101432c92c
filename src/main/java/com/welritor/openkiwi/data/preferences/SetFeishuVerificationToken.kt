/*
 * Stores the Feishu verification token string as given under KEY_FEISHU_VERIFICATION_TOKEN in the
 * caller's MutablePreferences, overwriting any earlier token.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/** 飞书 Verification Token */
internal suspend fun setFeishuVerificationToken(
    preferences: MutablePreferences,
    token: String,
) {
    preferences[UserPreferences.KEY_FEISHU_VERIFICATION_TOKEN] = token
}
