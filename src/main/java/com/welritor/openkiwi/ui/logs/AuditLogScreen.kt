package com.welritor.openkiwi.ui.logs

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.welritor.openkiwi.data.local.dao.AuditLogDao

/** All audit rows, newest first. */
class AuditLogViewModel(private val auditLogDao: AuditLogDao) : ViewModel() {
    class Factory(private val auditLogDao: AuditLogDao) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = AuditLogViewModel(auditLogDao) as T
    }
}

@Composable
fun AuditLogScreen(vm: AuditLogViewModel, onBack: () -> Unit) {
    TODO("Memory, Tasks and Audit log screens, and the agent's memory")
}
