/*
 * Maps each preferences snapshot to one float for the wrapped collector.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class FloatPreferenceCollector(
    private val collector: FlowCollector<Float>,
    private val prefKey: Preferences.Key<Float>,
    private val defaultValue: Float,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits defaultValue instead, so every snapshot produces exactly one float.
        collector.emit(value[prefKey] ?: defaultValue)
    }
}
