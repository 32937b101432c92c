/*
 * Lays out the session drawer's tool shortcuts as a top-aligned column of rows, with two tools per
 * row. Each tool's action comes from a constructor callback, so the only other state is the
 * pending note count.
 */
package com.welritor.openkiwi.ui.chat

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

internal class SessionDrawerToolsContent(
    private val onTasksClick: () -> Unit,
    private val onScheduleClick: () -> Unit,
    private val onRecipesClick: () -> Unit,
    private val onMcpClick: () -> Unit,
    private val onMemoryClick: () -> Unit,
    private val onSkillsClick: () -> Unit,
    private val pendingNoteCount: Int,
    private val onNotesClick: () -> Unit,
    private val onArtifactsClick: () -> Unit,
    private val onTerminalClick: () -> Unit,
    private val onDevicesClick: () -> Unit,
    private val onToolsClick: () -> Unit,
    private val onVoiceClick: () -> Unit,
    private val onAuditLogClick: () -> Unit,
    private val onWorkspaceClick: () -> Unit,
    private val onCanvasClick: () -> Unit,
) {
    @Composable
    fun invoke(scope: AnimatedVisibilityScope) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each call takes a label and its callback for both slots in the row.
            DrawerToolRow("任务", onTasksClick, "定时", onScheduleClick)
            DrawerToolRow("自动化", onRecipesClick, "MCP", onMcpClick)
            DrawerToolRow("记忆", onMemoryClick, "技能", onSkillsClick)
            // A positive pendingNoteCount is appended in parentheses, so a count of 3 shows the
            // label with (3); zero or negative shows the bare label.
            DrawerToolRow(if (pendingNoteCount > 0) "通知($pendingNoteCount)" else "通知", onNotesClick, "文件", onArtifactsClick)
            DrawerToolRow("终端", onTerminalClick, "设备", onDevicesClick)
            DrawerToolRow("工具", onToolsClick, "语音", onVoiceClick)
            DrawerToolRow("日志", onAuditLogClick, "工作区", onWorkspaceClick)
            // The canvas tool has no partner, so null is passed for the second label and callback.
            DrawerToolRow("画布", onCanvasClick, null, null)
        }
    }
}
