/*
 * Edits the notification and clipboard automation preferences on one scrolling page. One
 * LaunchedEffect starts a coroutine per preference flow, and each copies its values into local
 * state; every control writes back through a UserPreferences setter. The switches and radio
 * buttons never change local state themselves, so they move only when the written value comes back
 * through the collectors. The two text fields update their state at once and save on every change.
 * SwitchRow and PrefField are the row helpers that make up these controls.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welritor.openkiwi.core.model.ModelManager
import com.welritor.openkiwi.data.preferences.UserPreferences
import com.welritor.openkiwi.ui.components.BackTopBar
import kotlinx.coroutines.launch

/** The automations: notification processing and its model, auto-reply, auto-forward and the clipboard monitor. */
@Composable
fun RecipesScreen(prefs: UserPreferences, modelManager: ModelManager, onBack: () -> Unit) {
    // These defaults show until the matching preference flow emits.
    val processing = remember { mutableStateOf(false) }
    val modelId = remember { mutableStateOf("") }
    val autoReply = remember { mutableStateOf(false) }
    val template = remember { mutableStateOf("") }
    val packages = remember { mutableStateOf("") }
    val clipboard = remember { mutableStateOf(false) }
    // This one uses delegated collectAsState starting at false, while the others are copied in by
    // the collectors below.
    val forward by prefs.notifAutoForward.collectAsState(false)
    val configs by modelManager.configs.collectAsState(emptyList())
    val scope = rememberCoroutineScope()
    // The effect is keyed on prefs, so the collectors restart only if another UserPreferences
    // instance is passed. All of them stop when the screen leaves composition.
    LaunchedEffect(prefs) {
        launch { prefs.notificationProcessing.collect(NotificationEnabledCollector(processing)) }
        launch { prefs.notificationModelId.collect(NotificationSelectedModelIdCollector(modelId)) }
        launch { prefs.notifAutoReply.collect(NotificationAutoReplyCollector(autoReply)) }
        launch { prefs.notifAutoReplyTemplate.collect(NotificationAutoReplyTemplateCollector(template)) }
        launch { prefs.notifAutoReplyPackages.collect { packages.value = it } }
        launch { prefs.clipboardMonitorEnabled.collect(ClipboardMonitorEnabledCollector(clipboard)) }
    }
    Scaffold(
        topBar = { BackTopBar("自动化", onBack) },
    ) { padding ->
        Column(Modifier.padding(padding).padding(horizontal = 12.dp).verticalScroll(rememberScrollState())) {
            SwitchRow("通知处理（模型摘要）", processing.value) { scope.launch { prefs.setNotificationProcessing(it) } }
            // The model choice appears only while processing is on. The empty id is listed first
            // as the default-model option, so configs a and b give three rows: default, a, b.
            if (processing.value) {
                (listOf("" to "默认模型") + configs.map { it.id to it.name }).forEach { (id, name) ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A row is selected when its id equals the stored id. If the stored id is
                        // no longer in configs, every button is unselected.
                        RadioButton(modelId.value == id, { scope.launch { prefs.setNotificationModelId(id) } })
                        Text(name)
                    }
                }
            }
            SwitchRow("自动回复", autoReply.value) { scope.launch { prefs.setNotifAutoReplyEnabled(it) } }
            // This field keeps its own copy of the text and saves on each keystroke, so the stored
            // template follows the typing.
            PrefField("回复模板", template) { prefs.setNotifAutoReplyTemplate(it) }
            PrefField("应用包名（逗号分隔）", packages) { prefs.setNotifAutoReplyPackages(it) }
            SwitchRow("转发通知到对话", forward) { scope.launch { prefs.setNotificationAutoForward(it) } }
            SwitchRow("剪贴板监听", clipboard.value) { scope.launch { setClipboardMonitorEnabled(prefs, it) } }
        }
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is toggleable and passes the negated checked value to onChange. The Switch
    // gets a null callback, so it only shows the state and the row handles taps.
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Switch(checked, null)
    }
}

@Composable
private fun PrefField(label: String, state: MutableState<String>, save: suspend (String) -> Unit) {
    // Saves run in a scope tied to this field, so pending saves are cancelled if the field leaves
    // composition.
    val scope = rememberCoroutineScope()
    // The state is set before the save is launched, so the shown text never waits on storage.
    OutlinedTextField(
        state.value,
        { state.value = it; scope.launch { save(it) } },
        Modifier.fillMaxWidth(),
        label = { Text(label) },
    )
}
