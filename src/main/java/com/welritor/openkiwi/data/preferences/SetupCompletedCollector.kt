package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each Preferences snapshot to the setup flag for a Boolean collector.
 */
class SetupCompletedCollector<T>(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException unless T is Preferences; a missing key emits false.
        collector.emit(((value as Preferences)[UserPreferences.KEY_SETUP_COMPLETED]) ?: false)
    }
}
