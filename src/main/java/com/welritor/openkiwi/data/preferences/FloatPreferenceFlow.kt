/*
 * Presents one float key of a preferences flow as a float flow; each collect runs the source again
 * through a FloatPreferenceCollector, and unchanged snapshots still emit repeated values.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FloatPreferenceFlow(
    private val flow: Flow<Preferences>,
    private val prefKey: Preferences.Key<Float>,
    private val defaultValue: Float,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        flow.collect(FloatPreferenceCollector(collector, prefKey, defaultValue))
    }
}
