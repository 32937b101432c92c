/*
 * Exposes the setup-completed flag as a flow over a preferences flow, mapping each snapshot
 * through SetupCompletedCollector.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SetupCompletedFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect starts its own collection of the source, and nothing is deduplicated here,
        // so repeated snapshots yield repeated values.
        flow.collect(SetupCompletedCollector(collector))
    }
}
