/*
 * Feeds the stored Feishu verification token flow into a collector bound to Compose state; collect
 * suspends until the flow completes or its coroutine is cancelled.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.runtime.MutableState
import com.welritor.openkiwi.data.preferences.UserPreferences

class FeishuVerificationTokenCollect(
    private val prefs: UserPreferences,
    private val verificationToken: MutableState<String>,
) {
    suspend fun collect() {
        prefs.feishuVerificationToken.collect(FeishuVerificationTokenCollector(verificationToken))
    }
}
