/*
 * Forwards each preferences snapshot to the wrapped collector as the stored app secret string.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FeishuAppSecretCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits an empty string.
        collector.emit(value[UserPreferences.KEY_FEISHU_APP_SECRET] ?: "")
    }
}
