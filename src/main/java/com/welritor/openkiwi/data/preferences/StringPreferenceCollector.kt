/*
 * Forwards the string stored under one key for each preferences snapshot.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class StringPreferenceCollector(
    private val collector: FlowCollector<String>,
    private val prefKey: Preferences.Key<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key is emitted as an empty string, so downstream cannot tell it apart from a
        // stored empty value.
        collector.emit(value[prefKey] ?: "")
    }
}
