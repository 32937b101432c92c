/*
 * Shows the configured MCP servers as a list and lets the user add new ones through a dialog. Two
 * flows drive the list. The repository's saved configs decide which rows exist, and the manager's
 * serverStates supply each row's live connection state; both go, with the coroutine scope, to
 * McpServerItemContent for every row. The add dialog keeps its draft fields in local state and
 * hands them to AddMcpServerDialogButton, whose config callback launches saveMcpServer.
 * McpServerCard only renders one server and reports toggle, retry and delete through callbacks.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.welritor.openkiwi.core.mcp.ConnectionStatus
import com.welritor.openkiwi.core.mcp.McpManager
import com.welritor.openkiwi.core.mcp.McpServerConfig
import com.welritor.openkiwi.core.mcp.TransportType
import com.welritor.openkiwi.data.repository.McpServerRepository
import kotlinx.coroutines.launch

/** The MCP servers: add (an HTTP url or a command), enable or disable, retry, delete. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun McpSettingsScreen(mcpManager: McpManager, mcpServerRepository: McpServerRepository, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The initial value is an empty list until the repository emits, so the placeholder text can
    // appear for a frame even when servers exist.
    val configs = mcpServerRepository.configs.collectAsState(initial = emptyList())
    // This flow is collected without an initial value, which Compose allows only for a StateFlow,
    // so the current states are already there on the first frame.
    val states = mcpManager.serverStates.collectAsState()
    val showAddDialog = remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("MCP 服务器") },
                navigationIcon = { BackIconButton(onBack).Content() },
                actions = { with(ShowAddDialogIconButton(showAddDialog)) { Content() } },
            )
        },
    ) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            if (configs.value.isEmpty()) item { Text("还没有 MCP 服务器，点右上角添加", Modifier.padding(16.dp)) }
            // Rows are keyed by config id, so ids must be unique in the list, because LazyColumn
            // rejects duplicate keys.
            items(configs.value.size, key = { configs.value[it].id }) { index ->
                McpServerItemContent(configs.value, scope, mcpServerRepository, mcpManager, states).invoke(this, index)
            }
        }
    }
    if (showAddDialog.value) {
        // These drafts are remembered inside the if block. They are discarded when the dialog
        // closes, and every opening starts with blank fields and HTTP selected.
        val name = remember { mutableStateOf("") }
        val transport = remember { mutableStateOf(TransportType.HTTP) }
        val url = remember { mutableStateOf("") }
        val command = remember { mutableStateOf("") }
        // usePlatformDefaultWidth = false lets the dialog size itself instead of taking the
        // platform's default dialog width.
        AlertDialog(
            onDismissRequest = { showAddDialog.value = false },
            title = { Text("添加 MCP 服务器") },
            text = {
                Column {
                    OutlinedTextField(name.value, { name.value = it }, label = { Text("名称") })
                    Row {
                        // There is one chip per TransportType entry. Selecting a chip only changes
                        // transport, which decides the input field shown below.
                        TransportType.entries.forEach { t ->
                            FilterChip(transport.value == t, { transport.value = t }, label = { Text(t.name) }, Modifier.padding(4.dp))
                        }
                    }
                    // Only the field for the chosen transport is shown, but url and command both
                    // keep what was typed, so switching chips back and forth loses nothing while
                    // the dialog is open.
                    if (transport.value == TransportType.HTTP) {
                        OutlinedTextField(url.value, { url.value = it }, label = { Text("URL") })
                    } else {
                        OutlinedTextField(command.value, { command.value = it }, label = { Text("命令") })
                    }
                }
            },
            confirmButton = {
                AddMcpServerDialogButton(
                    { config -> scope.launch { saveMcpServer(mcpServerRepository, config, mcpManager, showAddDialog) } },
                    name, transport, url, command,
                ).Content()
            },
            dismissButton = { TextButton(onClick = { showAddDialog.value = false }) { Text("取消") } },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        )
    }
}

/** One MCP server: its address, status, tool count or error, and its actions. */
@Composable
fun McpServerCard(
    config: McpServerConfig,
    status: ConnectionStatus,
    toolCount: Int,
    errorMessage: String?,
    onToggle: (Boolean) -> Unit,
    onRetry: () -> Unit,
    onDelete: () -> Unit,
) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(config.name, style = MaterialTheme.typography.titleMedium)
                // The second line shows the url for HTTP servers and the command for every other
                // transport type.
                Text(if (config.transportType == TransportType.HTTP) config.url else config.command, style = MaterialTheme.typography.bodySmall)
                // This is a when expression with no else branch, so these four cases must cover
                // every ConnectionStatus. A new status will not compile until it gets a text and
                // colour here.
                val (text, color) = when (status) {
                    ConnectionStatus.CONNECTED -> "已连接 · $toolCount 个工具" to MaterialTheme.colorScheme.primary
                    ConnectionStatus.CONNECTING -> "连接中…" to MaterialTheme.colorScheme.onSurfaceVariant
                    // A null errorMessage still shows the error label, just with nothing after it.
                    ConnectionStatus.ERROR -> "错误：${errorMessage ?: ""}" to MaterialTheme.colorScheme.error
                    ConnectionStatus.DISCONNECTED -> "未连接" to MaterialTheme.colorScheme.onSurfaceVariant
                }
                Text(text, color = color, style = MaterialTheme.typography.labelMedium)
            }
            TextButton(onClick = onRetry) { Text("重试") }
            // The switch shows config.isEnabled as passed in. Flipping it only calls onToggle, so
            // it moves once the caller's data changes.
            Switch(checked = config.isEnabled, onCheckedChange = onToggle)
            IconButton(onClick = onDelete) { Icon(Icons.Outlined.Delete, contentDescription = "删除") }
        }
    }
}
