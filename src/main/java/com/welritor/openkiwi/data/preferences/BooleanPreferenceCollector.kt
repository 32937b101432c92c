/*
 * Maps each preferences snapshot to a single boolean and forwards it to the wrapped collector.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class BooleanPreferenceCollector(
    private val collector: FlowCollector<Boolean>,
    private val prefKey: Preferences.Key<Boolean>,
    private val defaultValue: Boolean,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key yields defaultValue, so downstream never receives null.
        collector.emit(value[prefKey] ?: defaultValue)
    }
}
