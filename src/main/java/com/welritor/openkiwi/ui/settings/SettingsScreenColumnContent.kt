/*
 * Adds three data-management rows to a settings column: export launches exportUserData in the
 * given scope, import has no click handler, and clear-all only raises the delete-confirmation
 * flag.
 */
package com.welritor.openkiwi.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Backup
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.Restore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.SettingsScreenColumnContent(scope: CoroutineScope, context: Context, showDeleteConfirm: MutableState<Boolean>) {
    // The click lambda is not suspending, so the export is launched in the caller's scope, which
    // also bounds how long it can run.
    SettingsItem(
        icon = Icons.Outlined.Backup,
        title = "导出数据",
        subtitle = "备份对话、记忆和配置（GDPR合规）",
        onClick = { scope.launch { exportUserData(context) } }
    )
    SettingsItem(
        icon = Icons.Outlined.Restore,
        title = "导入数据",
        subtitle = "从备份恢复"
    )
    // Nothing is deleted here; deletion waits for whatever code reacts to showDeleteConfirm
    // becoming true.
    SettingsItem(
        icon = Icons.Outlined.DeleteForever,
        title = "清除所有数据",
        subtitle = "永久删除全部本地数据",
        true,
        onClick = { showDeleteConfirm.value = true }
    )
}
