package com.welritor.openkiwi.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import com.welritor.openkiwi.core.plugin.PluginInfo
import com.welritor.openkiwi.data.preferences.UserPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

private const val SETTINGS_ISSUE = "Settings: appearance, agent behaviour, data, token usage and Feishu"

@Composable
fun SettingsScreen(onBack: () -> Unit, onModelConfig: () -> Unit) {
    TODO(SETTINGS_ISSUE)
}

/** One settings row; [danger] marks a destructive action. */
@Composable
fun SettingsItem(icon: ImageVector, title: String, subtitle: String, danger: Boolean = false, onClick: () -> Unit = {}) {
    TODO(SETTINGS_ISSUE)
}

@Composable
fun SettingsSwitchItem(icon: ImageVector, title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    TODO(SETTINGS_ISSUE)
}

@Composable
fun SettingsRadioGroup(
    icon: ImageVector,
    title: String,
    options: List<Pair<String, String>>,
    selected: String,
    onSelect: (String) -> Unit,
) {
    TODO(SETTINGS_ISSUE)
}

/** The check mark on the selected accent swatch. */
@Composable
fun AccentSwatchContent(selected: Boolean) {
    TODO(SETTINGS_ISSUE)
}

@Composable
fun ColumnScope.fontMenuItems(scope: CoroutineScope, prefs: UserPreferences, onSelected: (String) -> Unit, onDismiss: () -> Unit) {
    TODO(SETTINGS_ISSUE)
}

@Composable
fun ColumnScope.languageMenuItems(
    languages: List<Pair<String, String>>,
    scope: CoroutineScope,
    prefs: UserPreferences,
    onSelected: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    TODO(SETTINGS_ISSUE)
}

suspend fun loadFontSetting(prefs: UserPreferences, onLoaded: (String) -> Unit) = onLoaded(prefs.fontFamily.first())

suspend fun loadAccentSetting(prefs: UserPreferences, onLoaded: (String) -> Unit) = onLoaded(prefs.accentColor.first())

suspend fun saveAccentSetting(prefs: UserPreferences, key: String) = prefs.setAccentColor(key)

suspend fun loadLanguageSetting(prefs: UserPreferences, onLoaded: (String) -> Unit) = onLoaded(prefs.language.first())

class FeishuEncryptKeyCollector(private val encryptKey: MutableState<String>) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        encryptKey.value = value
    }
}

class FeishuVerificationTokenCollector(private val verificationToken: MutableState<String>) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        verificationToken.value = value
    }
}
