/*
 * Turns each preferences snapshot into the setup-completed flag and forwards it to the wrapped
 * collector.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SetupCompletedCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key counts as not completed.
        collector.emit(value[UserPreferences.KEY_SETUP_COMPLETED] ?: false)
    }
}
