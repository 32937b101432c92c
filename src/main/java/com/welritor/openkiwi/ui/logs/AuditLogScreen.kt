package com.welritor.openkiwi.ui.logs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welritor.openkiwi.data.local.dao.AuditLogDao
import com.welritor.openkiwi.data.local.entity.AuditLogEntity
import com.welritor.openkiwi.ui.components.BackTopBar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** All audit rows, newest first. */
class AuditLogViewModel(private val auditLogDao: AuditLogDao) : ViewModel() {
    val logs = auditLogDao.observeAll().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun clear() {
        viewModelScope.launch { auditLogDao.clear() }
    }

    class Factory(private val auditLogDao: AuditLogDao) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = AuditLogViewModel(auditLogDao) as T
    }
}

internal fun formatTime(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(ms))

internal fun statusLabel(status: String) = when (status) {
    "success" -> "成功"
    "failure" -> "失败"
    else -> status
}

@Composable
internal fun AuditLogRow(log: AuditLogEntity) {
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(
            "${log.action} · ${statusLabel(log.status)}",
            color = if (log.status == "failure") MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
        )
        Text(log.details, style = MaterialTheme.typography.bodySmall, maxLines = 3)
        Text("${formatTime(log.timestamp)} · 会话 ${log.sessionId.take(8)}", style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
fun AuditLogScreen(vm: AuditLogViewModel, onBack: () -> Unit) {
    val logs by vm.logs.collectAsState()
    Scaffold(
        topBar = {
            BackTopBar("审计日志", onBack) {
                IconButton(onClick = vm::clear, enabled = logs.isNotEmpty()) { Icon(Icons.Default.Delete, contentDescription = "清空") }
            }
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 12.dp)) {
            if (logs.isEmpty()) item { Text("暂无日志（可在设置中开启审计日志）", Modifier.padding(vertical = 16.dp)) }
            items(logs, key = { it.id }) { AuditLogRow(it) }
        }
    }
}
