/*
 * Saves the on/off value fixed at construction as the Feishu direct long-connection preference
 * when save runs.
 */
package com.welritor.openkiwi.ui.settings

import com.welritor.openkiwi.data.preferences.UserPreferences

class FeishuDirectLongConnectionSaver(
    private val prefs: UserPreferences,
    private val on: Boolean,
) {
    suspend fun save() {
        prefs.setFeishuDirectLongConnection(on)
    }
}
