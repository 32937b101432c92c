/*
 * Turns one string key of a preferences flow into a string flow; unlike the boolean and float
 * versions it takes no default, because the collector supplies an empty string.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StringPreferenceFlow(
    private val flow: Flow<Preferences>,
    private val prefKey: Preferences.Key<String>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(StringPreferenceCollector(collector, prefKey))
    }
}
