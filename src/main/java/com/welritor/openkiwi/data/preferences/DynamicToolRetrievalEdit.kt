/*
 * Saves whether dynamic tool retrieval is enabled, overwriting the stored flag in mutable
 * preferences.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.dynamicToolRetrievalEdit(enabled: Boolean) {
    this[UserPreferences.KEY_DYNAMIC_TOOL_RETRIEVAL] = enabled
}
