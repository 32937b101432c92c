/*
 * Views one boolean key of a preferences flow as a boolean flow: each collect subscribes to the
 * source again, wrapping the caller's collector so every snapshot becomes exactly one value.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BooleanPreferenceFlow(
    private val flow: Flow<Preferences>,
    private val prefKey: Preferences.Key<Boolean>,
    private val defaultValue: Boolean,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(BooleanPreferenceCollector(collector, prefKey, defaultValue))
    }
}
