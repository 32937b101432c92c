/*
 * Stores the audit-log flag under KEY_ENABLE_AUDIT_LOG in the caller's MutablePreferences,
 * replacing any earlier value.
 */
package com.welritor.openkiwi.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/** 开关：审计日志 */
internal suspend fun setEnableAuditLog(
    preferences: MutablePreferences,
    enable: Boolean,
) {
    preferences[UserPreferences.KEY_ENABLE_AUDIT_LOG] = enable
}
