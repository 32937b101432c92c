package com.welritor.openkiwi.ui.note

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welritor.openkiwi.data.local.dao.NoteDao
import com.welritor.openkiwi.data.local.entity.NoteEntity
import com.welritor.openkiwi.ui.components.BackTopBar
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Notes made from notifications: pending and processed. */
class NoteViewModel(private val dao: NoteDao) : ViewModel() {
    val pending = dao.observeByStatus("pending").stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val processed = dao.observeByStatus("processed").stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun markProcessed(id: Long) {
        viewModelScope.launch { dao.setStatus(id, "processed") }
    }

    fun dismiss(id: Long) {
        viewModelScope.launch { dao.setStatus(id, "dismissed") }
    }

    fun delete(id: Long) {
        viewModelScope.launch { dao.delete(id) }
    }

    class Factory(private val dao: NoteDao) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = NoteViewModel(dao) as T
    }
}

/** The notes screen: pending and processed notes in two tabs. */
@Composable
fun NoteScreen(vm: NoteViewModel, onBack: () -> Unit) {
    val selectedTab = remember { mutableIntStateOf(0) }
    val pending = vm.pending.collectAsState()
    val processed = vm.processed.collectAsState()
    val items = if (selectedTab.intValue == 0) pending.value else processed.value
    Scaffold(
        topBar = { BackTopBar("通知", onBack) },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            TabRow(selectedTabIndex = selectedTab.intValue) { NoteScreenTabs(selectedTab, pending, processed).invoke() }
            if (items.isEmpty()) Text("暂无通知", Modifier.padding(16.dp))
            LazyColumn {
                items(
                    items.size,
                    key = NoteItemKeyLambda({ it.id }, items),
                    contentType = NoteItemContentTypeLambda(NoteItemsNullContentType, items),
                ) { NoteItemContent(items, vm, selectedTab).invoke(this, it) }
            }
        }
    }
}

private val timeFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

@Composable
fun NoteCard(note: NoteEntity, isPending: Boolean, onMarkProcessed: () -> Unit, onDismiss: () -> Unit, onDelete: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        Column(Modifier.padding(12.dp)) {
            Text("${note.appName} · ${timeFormat.format(Date(note.postedAt))}", style = MaterialTheme.typography.labelMedium)
            Text(note.title, style = MaterialTheme.typography.titleMedium)
            Text(note.text)
            if (note.summary.isNotBlank()) Text("摘要：${note.summary}", color = MaterialTheme.colorScheme.primary)
            Row {
                if (isPending) {
                    TextButton(onClick = onMarkProcessed) { Text("标记已处理") }
                    TextButton(onClick = onDismiss) { Text("忽略") }
                }
                TextButton(onClick = onDelete) { Text("删除") }
            }
        }
    }
}

@Composable
fun PendingTabLabel(pending: State<List<NoteEntity>>) {
    Text("待处理(${pending.value.size})")
}

@Composable
fun ProcessedTabLabel(processed: State<List<NoteEntity>>) {
    Text("已处理(${processed.value.size})")
}
