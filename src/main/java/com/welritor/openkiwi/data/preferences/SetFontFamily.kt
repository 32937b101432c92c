/*
 * Stores the font family name as given under KEY_FONT_FAMILY, with no check that the font exists.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/** 字体族名称 */
internal suspend fun setFontFamily(
    preferences: MutablePreferences,
    font: String,
) {
    preferences[UserPreferences.KEY_FONT_FAMILY] = font
}
