/*
 * Sets any boolean key in mutable preferences to the given value, overwriting what it held.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal suspend fun MutablePreferences.booleanEdit(
    prefKey: Preferences.Key<Boolean>,
    value: Boolean,
) {
    this[prefKey] = value
}
