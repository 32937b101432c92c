/*
 * Feeds the stored Feishu encrypt key flow into a collector bound to Compose state; collect
 * suspends until the flow completes or is cancelled.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.runtime.MutableState
import com.welritor.openkiwi.data.preferences.UserPreferences

class FeishuEncryptKeyCollect(
    private val prefs: UserPreferences,
    private val encryptKey: MutableState<String>,
) {
    suspend fun collect() {
        prefs.feishuEncryptKey.collect(FeishuEncryptKeyCollector(encryptKey))
    }
}
