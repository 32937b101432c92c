/*
 * Records whether setup is completed in a preferences edit, replacing the earlier value.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setSetupCompleted(completed: Boolean) {
    set(UserPreferences.KEY_SETUP_COMPLETED, completed)
}
