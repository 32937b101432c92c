/*
 * Immutable state for the task screen: audit log entries plus a filter string that defaults to
 * "all".
 */
package com.welritor.openkiwi.ui.task

import com.welritor.openkiwi.data.local.entity.AuditLogEntity

data class TaskUiState(
    val logs: List<AuditLogEntity> = emptyList(),
    val filter: String = "all"
)
