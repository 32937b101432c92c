package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * A missing secret key emits an empty string rather than null.
 */
class FeishuAppSecretCollector<T>(
    private val collector: FlowCollector<String>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Unchecked cast: any value that is not Preferences throws ClassCastException here.
        collector.emit(((value as Preferences)[UserPreferences.KEY_FEISHU_APP_SECRET]) ?: "")
    }
}
