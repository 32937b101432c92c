/*
 * Stores the default model id in mutable preferences, replacing any earlier id.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.defaultModelIdEdit(id: String) {
    this[UserPreferences.KEY_DEFAULT_MODEL_ID] = id
}
