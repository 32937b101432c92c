/*
 * Builds the main settings page and the reusable settings rows it and other screens draw with.
 * SettingsScreen takes its UserPreferences from the application container and copies several
 * preference flows into local state through collectors started once. It writes changes back
 * through the preference setters on its own coroutine scope, and composes its sections in a fixed
 * order inside one scrolling column. FeishuSection keeps its own copy of the Feishu credentials
 * the same way and can run a connection test. The suspend helpers read one current value or write
 * one, and the two collector classes copy each emitted string into a state.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ManageSearch
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.Extension
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.welritor.openkiwi.OpenKiwiApp
import com.welritor.openkiwi.core.model.TokenTracker
import com.welritor.openkiwi.core.model.TokenUsageSummary
import com.welritor.openkiwi.data.preferences.UserPreferences
import com.welritor.openkiwi.network.FeishuApiClient
import com.welritor.openkiwi.ui.components.BackTopBar
import com.welritor.openkiwi.ui.theme.AppFonts
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch


/** The settings: appearance, agent behaviour, token usage, data and Feishu. */
@Composable
fun SettingsScreen(onBack: () -> Unit, onModelConfig: () -> Unit, onPlugins: () -> Unit = {}) {
    // The preferences come from the app singleton rather than a parameter, so this screen needs
    // OpenKiwiApp to be initialised.
    val prefs = OpenKiwiApp.getInstance().container.userPreferences
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // These defaults show until the matching preference flows emit.
    val themeMode = remember { mutableStateOf("system") }
    val enableStreaming = remember { mutableStateOf(true) }
    val maxContextMessages = remember { mutableIntStateOf(20) }
    val dynamicToolRetrieval = remember { mutableStateOf(false) }
    val confirmDangerous = remember { mutableStateOf(true) }
    val enableAuditLog = remember { mutableStateOf(true) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // remember keeps the same summary flow object across recompositions, so collectAsState does
    // not restart. An empty TokenUsageSummary shows until the flow emits.
    val tokenSummary = remember { TokenTracker.summary }.collectAsState(TokenUsageSummary())
    // The effect is keyed on Unit, so the collectors start once when the screen enters composition
    // and stop when it leaves.
    LaunchedEffect(Unit) {
        launch { prefs.themeMode.collect { themeMode.value = it } }
        launch { prefs.enableStreaming.collect(EnableStreamingCollector(enableStreaming)) }
        launch { prefs.maxContextMessages.collect(MaxContextMessagesCollector(maxContextMessages)) }
        launch { prefs.dynamicToolRetrieval.collect(DynamicToolRetrievalCollector(dynamicToolRetrieval)) }
        launch { prefs.confirmDangerousOps.collect(ConfirmDangerousCollector(confirmDangerous)) }
        launch { prefs.enableAuditLog.collect(EnableAuditLogCollector(enableAuditLog)) }
    }
    Scaffold(
        topBar = { BackTopBar("设置", onBack) },
    ) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            SectionTitle("外观")
            ThemeModeSectionContent(scope, prefs, themeMode)
            // The section content object is remembered, so it is built once with this prefs and
            // scope.
            with(remember { SettingsSectionContent(prefs, scope) }) { invoke() }

            SectionTitle("智能体")
            SettingsItem(Icons.Outlined.SmartToy, "模型配置", "添加模型并选择默认模型", onClick = onModelConfig)
            // Local state is set before the write is launched, so the switch moves at once; the
            // collector later receives the same saved value.
            SettingsSwitchItem(
                icon = Icons.Outlined.Bolt,
                title = "流式输出",
                subtitle = "回复边生成边显示",
                checked = enableStreaming.value,
                onCheckedChange = { enableStreaming.value = it; scope.launch { prefs.setEnableStreaming(it) } },
            )
            Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                Text("上下文消息数：${maxContextMessages.intValue}", style = MaterialTheme.typography.bodyLarge)
                Text("每次请求最多带上的历史消息", style = MaterialTheme.typography.bodySmall)
                // The slider changes only local state while dragging and saves once on release.
                // valueRange 1 to 100 with 98 steps gives 100 stops one apart, so every position
                // rounds to a whole count from 1 to 100.
                Slider(
                    value = maxContextMessages.intValue.toFloat(),
                    onValueChange = { maxContextMessages.intValue = it.roundToInt() },
                    onValueChangeFinished = { scope.launch { prefs.setMaxContextMessages(maxContextMessages.intValue) } },
                    valueRange = 1f..100f,
                    steps = 98,
                )
            }
            SettingsSwitchItem(
                icon = Icons.AutoMirrored.Outlined.ManageSearch,
                title = "动态工具检索",
                subtitle = "只向模型提供与消息相关的工具",
                checked = dynamicToolRetrieval.value,
                onCheckedChange = { dynamicToolRetrieval.value = it; scope.launch { prefs.setDynamicToolRetrieval(it) } },
            )
            // This call resolves to the Flow-based PrefField in VoiceScreen.kt, because the one in
            // RecipesScreen.kt is private to that file. It reads the current address once and
            // saves every edit.
            Box(Modifier.padding(horizontal = 16.dp)) { PrefField("搜索服务地址", prefs.webSearchUrl) { prefs.setWebSearchUrl(it) } }
            DangerAndAuditSectionContent(scope, prefs, confirmDangerous, enableAuditLog)
            SettingsItem(Icons.Outlined.Extension, "插件", "管理已安装的插件", onClick = onPlugins)

            SectionTitle("用量")
            TokenUsageSectionContent(tokenSummary)

            SectionTitle("数据")
            SettingsScreenColumnContent(scope, context, showDeleteConfirm)

            SectionTitle("飞书")
            FeishuSection(prefs, scope)
        }
    }
    // The dialog stays until it is dismissed. The confirm button passes the same flag to
    // DeleteAllUserDataAction and invokes it with the launched coroutine's scope.
    if (showDeleteConfirm.value) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm.value = false },
            title = { Text("清除所有数据？") },
            text = { Text("对话、记忆、笔记、技能、模型配置、设置和文件都将被永久删除，无法恢复。") },
            confirmButton = {
                TextButton(onClick = { scope.launch { DeleteAllUserDataAction(context, showDeleteConfirm)(this) } }) {
                    Text("删除", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirm.value = false }) { Text("取消") } },
        )
    }
}

@Composable
private fun SectionTitle(title: String) {
    Text(
        title,
        Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelLarge,
    )
}

@Composable
private fun FeishuSection(prefs: UserPreferences, scope: CoroutineScope) {
    // All fields start blank until the Feishu preference flows emit.
    val appId = remember { mutableStateOf("") }
    val appSecret = remember { mutableStateOf("") }
    val encryptKey = remember { mutableStateOf("") }
    val verificationToken = remember { mutableStateOf("") }
    val directLongConnection = remember { mutableStateOf(false) }
    // There is one visibility flag for the whole section, so it applies to every field declared
    // secret.
    val showSecret = remember { mutableStateOf(false) }
    val isConnected = remember { mutableStateOf(false) }
    val testResult = remember { mutableStateOf("") }
    val isTesting = remember { mutableStateOf(false) }
    // One client is made each time this section enters composition, built over the same
    // preferences.
    val client = remember { FeishuApiClient(prefs) }
    LaunchedEffect(Unit) {
        launch { prefs.feishuAppId.collect(FeishuAppIdCollector(appId)) }
        launch { prefs.feishuAppSecret.collect(FeishuAppSecretCollector(appSecret)) }
        launch { FeishuEncryptKeyCollect(prefs, encryptKey).collect() }
        launch { FeishuVerificationTokenCollect(prefs, verificationToken).collect() }
        launch { prefs.feishuDirectLongConnection.collect(FeishuDirectLongConnectionCollector(directLongConnection)) }
    }
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // This local helper shares scope and showSecret. It sets the state first and then saves
        // every change, and only secret fields get masking and the visibility toggle.
        @Composable
        fun field(state: MutableState<String>, label: String, save: suspend (String) -> Unit, secret: Boolean = false) {
            OutlinedTextField(
                value = state.value,
                onValueChange = { state.value = it; scope.launch { save(it) } },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(label) },
                singleLine = true,
                visualTransformation = if (secret && !showSecret.value) PasswordVisualTransformation() else VisualTransformation.None,
                trailingIcon = if (secret) ({ FeishuSecretToggleButton(showSecret) }) else null,
            )
        }
        field(appId, "App ID", { setFeishuAppId(prefs, it) })
        // Only the App Secret passes secret = true; the other three fields show their text as
        // typed.
        field(appSecret, "App Secret", { setFeishuAppSecret(prefs, it) }, secret = true)
        field(encryptKey, "Encrypt Key", { setFeishuEncryptKey(prefs, it) })
        field(verificationToken, "Verification Token", { FeishuVerificationTokenSaver(prefs, it).save() })
        Row(
            Modifier.fillMaxWidth().toggleable(directLongConnection.value) {
                // The local flag is set before the save, so the switch responds at once.
                directLongConnection.value = it
                scope.launch { FeishuDirectLongConnectionSaver(prefs, it).save() }
            },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("长连接直连", Modifier.weight(1f))
            Switch(checked = directLongConnection.value, onCheckedChange = null)
        }
        // isTesting is set before the coroutine starts, so the button is disabled from the next
        // frame and a second tap cannot start another test. The same state is passed into
        // FeishuConnectionTest.
        Button(
            onClick = {
                isTesting.value = true
                scope.launch { FeishuConnectionTest(client, appId, appSecret, isConnected, testResult, isTesting).testConnection() }
            },
            enabled = !isTesting.value,
        ) { with(FeishuTestButtonContent(isTesting)) { invoke() } }
        // No result line shows until testResult is non-empty. Its colour follows isConnected.
        if (testResult.value.isNotEmpty()) {
            Text(testResult.value, color = if (isConnected.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
        }
    }
}

@Composable
fun SettingsItem(icon: ImageVector, title: String, subtitle: String, danger: Boolean = false, onClick: () -> Unit = {}) {
    // danger switches the title and icon to the error colour, and the icon uses that colour at 70%
    // alpha.
    val color = if (danger) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
    ListItem(
        headlineContent = { Text(title, color = color) },
        supportingContent = { Text(subtitle) },
        leadingContent = { Icon(icon, contentDescription = null, tint = color.copy(alpha = 0.7f)) },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

@Composable
fun SettingsSwitchItem(icon: ImageVector, title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The whole list item is toggleable and the Switch has a null callback. A tap anywhere calls
    // onCheckedChange with the negation of checked.
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = { Text(subtitle) },
        leadingContent = { Icon(icon, contentDescription = null) },
        trailingContent = { Switch(checked = checked, onCheckedChange = null) },
        modifier = Modifier.toggleable(checked, onValueChange = onCheckedChange),
    )
}

@Composable
fun SettingsRadioGroup(
    icon: ImageVector,
    title: String,
    options: List<Pair<String, String>>,
    selected: String,
    onSelect: (String) -> Unit,
) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, Modifier.size(22.dp))
            Spacer(Modifier.width(16.dp))
            Text(title, style = MaterialTheme.typography.bodyLarge)
        }
        Row {
            // Options are key-to-label pairs. A row is selected when its key equals selected, and
            // a click anywhere on it reports that key. The RadioButton has a null onClick, so the
            // row handles input and carries the radio-button role.
            options.forEach { (key, label) ->
                Row(
                    Modifier.selectable(key == selected, role = Role.RadioButton) { onSelect(key) }.padding(end = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = key == selected, onClick = null)
                    Text(label)
                }
            }
        }
    }
}

/** The check mark on the selected accent swatch. */
@Composable
fun AccentSwatchContent(selected: Boolean) {
    // Nothing is drawn for an unselected swatch.
    if (selected) {
        Box(contentAlignment = Alignment.Center) { Icon(Icons.Filled.Check, contentDescription = "已选", Modifier.size(18.dp), tint = Color.White) }
    }
}

@Composable
fun ColumnScope.fontMenuItems(scope: CoroutineScope, prefs: UserPreferences, onSelected: (String) -> Unit, onDismiss: () -> Unit) {
    // Each item reports its key and closes the menu synchronously, then persists the font in the
    // background. The caller's state therefore changes before storage does.
    AppFonts.labels.forEach { (key, label) ->
        DropdownMenuItem(text = { Text(label) }, onClick = {
            onSelected(key)
            onDismiss()
            scope.launch { prefs.setFontFamily(key) }
        })
    }
}

@Composable
fun ColumnScope.languageMenuItems(
    languages: List<Pair<String, String>>,
    scope: CoroutineScope,
    prefs: UserPreferences,
    onSelected: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The order matches fontMenuItems: report the key, dismiss the menu, then save the language.
    languages.forEach { (key, label) ->
        DropdownMenuItem(text = { Text(label) }, onClick = {
            onSelected(key)
            onDismiss()
            scope.launch { prefs.setLanguage(key) }
        })
    }
}

/**
 * It reads only the current font value through first() and hands it to onLoaded once; later
 * changes are not delivered.
 */
suspend fun loadFontSetting(prefs: UserPreferences, onLoaded: (String) -> Unit) = onLoaded(prefs.fontFamily.first())

/**
 * The same single read, for the accent colour.
 */
suspend fun loadAccentSetting(prefs: UserPreferences, onLoaded: (String) -> Unit) = onLoaded(prefs.accentColor.first())

suspend fun saveAccentSetting(prefs: UserPreferences, key: String) = prefs.setAccentColor(key)

/**
 * The same single read, for the language.
 */
suspend fun loadLanguageSetting(prefs: UserPreferences, onLoaded: (String) -> Unit) = onLoaded(prefs.language.first())

/**
 * Copies every emitted string into the given state, for use as the argument of Flow.collect.
 */
class FeishuEncryptKeyCollector(private val encryptKey: MutableState<String>) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        encryptKey.value = value
    }
}

/**
 * The same copy into state, for the verification token flow.
 */
class FeishuVerificationTokenCollector(private val verificationToken: MutableState<String>) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        verificationToken.value = value
    }
}
