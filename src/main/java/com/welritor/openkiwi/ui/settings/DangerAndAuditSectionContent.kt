/*
 * Shows two switches, one for confirming high-risk actions and one for recording agent actions in
 * an audit log. Each switch reads its checked value from a MutableState the caller owns. On a
 * toggle, that state is set first, so the switch redraws at once. A coroutine is then launched in
 * the caller's scope to save the value to UserPreferences.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Security
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welritor.openkiwi.data.preferences.UserPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.DangerAndAuditSectionContent(scope: CoroutineScope, prefs: UserPreferences, confirmDangerous: MutableState<Boolean>, enableAuditLog: MutableState<Boolean>) {
    SettingsSwitchItem(
        icon = Icons.Outlined.Security,
        title = "危险操作确认",
        subtitle = "执行高风险动作前需确认",
        checked = confirmDangerous.value,
        onCheckedChange = { confirmDangerous.value = it
                scope.launch {
                    // This write runs after the state change, so the UI does not wait for storage
                    // to finish.
                    prefs.setConfirmDangerousOps(it)
                }},
    )
    SettingsSwitchItem(
        icon = Icons.Outlined.Description,
        title = "操作日志",
        subtitle = "记录所有智能体操作",
        checked = enableAuditLog.value,
        onCheckedChange = { enableAuditLog.value = it
                scope.launch {
                    // Saved the same way as the danger-confirmation flag.
                    prefs.setEnableAuditLog(it)
                }},
    )
}
