/*
 * Lists the plugins known to PluginManager, one card per plugin, and shows a permission dialog for
 * one chosen plugin. On entering, the screen asks the manager to refresh. It then renders whatever
 * the plugins flow holds, below the loader's directory column and a count title. permissionDialog
 * is the shared state: a non-null PluginInfo shows the dialog for that plugin, and closing the
 * dialog sets the state back to null. PluginCard renders a single plugin and reports switch,
 * permission and unload taps through callbacks.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welritor.openkiwi.core.plugin.DynamicPluginLoader
import com.welritor.openkiwi.core.plugin.PluginInfo
import com.welritor.openkiwi.core.plugin.PluginManager

/** The plugins of the plugin directory: enable, disable, unload, see their permissions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PluginScreen(pluginManager: PluginManager, loader: DynamicPluginLoader, onBack: () -> Unit) {
    // The effect is keyed on pluginManager, so refresh runs once when the screen enters
    // composition and runs again only if a different manager is passed.
    LaunchedEffect(pluginManager) { pluginManager.refresh() }
    val pluginInfos = pluginManager.plugins.collectAsState()
    val permissionDialog = remember { mutableStateOf<PluginInfo?>(null) }
    Scaffold(
        topBar = { TopAppBar(title = { Text("插件") }, navigationIcon = { PluginScreenBackButton(onBack).invoke() }) },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            PluginDirectoryColumn(loader).invoke()
            PluginCountTitle(pluginInfos).invoke()
            val items = pluginInfos.value
            // It is built from this composition's snapshot of the list plus the dialog state, and
            // the same object draws every row below.
            val item = PluginItemContent(items, pluginManager, permissionDialog)
            // Rows are keyed by plugin id, which must be unique within the list.
            LazyColumn { items(items.size, key = { items[it].id }) { item.invoke(this, it) } }
        }
    }
    // Calling joinToString on an empty permission list gives an empty string, which ifEmpty
    // replaces with the no-permission text.
    permissionDialog.value?.let { info ->
        AlertDialog(
            onDismissRequest = { permissionDialog.value = null },
            confirmButton = { TextButton(onClick = { permissionDialog.value = null }) { Text("关闭") } },
            title = { Text("${info.name} 需要的权限") },
            text = { Text(info.requiredPermissions.joinToString("\n").ifEmpty { "无需权限" }) },
        )
    }
}

/** One plugin with a switch, its permission count (opens the dialog) and unload. */
@Composable
fun PluginCard(info: PluginInfo, onToggle: (Boolean) -> Unit, onUninstall: () -> Unit, onPermissionChange: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${info.name} ${info.version}", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                Switch(checked = info.isEnabled, onCheckedChange = onToggle)
            }
            Text(info.description, style = MaterialTheme.typography.bodyMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This weighted, clickable row takes all the width left of the unload button, so a
                // tap anywhere on the permission summary calls onPermissionChange.
                Row(Modifier.weight(1f).clickable(onClick = onPermissionChange), verticalAlignment = Alignment.CenterVertically) {
                    PluginCardContent(info).invoke(this)
                }
                TextButton(onClick = onUninstall) { Text("卸载") }
            }
        }
    }
}
