/*
 * Renders three settings controls into the caller's column: a font picker, a row of accent colour
 * swatches and a language picker. Each control keeps its own remembered Compose state, starts from
 * a hard-coded default and is then overwritten once by a loader that reads UserPreferences. User
 * choices update that local state right away, so the UI reflects them before any write finishes.
 * Writes run on the injected CoroutineScope, either directly for accents or through the menu-item
 * builders, which receive the same scope and prefs.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welritor.openkiwi.data.preferences.UserPreferences
import com.welritor.openkiwi.ui.theme.AccentColors
import com.welritor.openkiwi.ui.theme.AppFonts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the preferences store and scope so invoke can both read and write settings without taking
 * them as parameters.
 */
internal class SettingsSectionContent(private val prefs: UserPreferences, private val scope: CoroutineScope) {
    @Composable
    fun ColumnScope.invoke() {
        var fontKey by remember { mutableStateOf("default") }
        // LaunchedEffect keyed on Unit runs once per entry into composition, so the stored font is
        // loaded once rather than on every recomposition.
        LaunchedEffect(Unit) { loadFontSetting(prefs) { fontKey = it } }

        var showFontMenu by remember { mutableStateOf(false) }
        // The Box anchors the dropdown to the settings row; if fontKey has no entry in
        // AppFonts.labels, the row shows the fallback label "默认".
        Box { SettingsItem(Icons.Outlined.TextFields, "字体", AppFonts.labels[fontKey] ?: "默认", onClick = { showFontMenu = true }); DropdownMenu(expanded = showFontMenu, onDismissRequest = { showFontMenu = false }) { fontMenuItems(scope, prefs, { fontKey = it }, onDismiss = { showFontMenu = false }) } }

        var accentKey by remember { mutableStateOf("green") }
        LaunchedEffect(Unit) { loadAccentSetting(prefs) { accentKey = it } }
        Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Outlined.Palette, null, Modifier.size(22.dp), tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)); Spacer(Modifier.width(16.dp)); Text("配色", style = MaterialTheme.typography.bodyLarge) }
            Spacer(Modifier.height(10.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // accentKey is assigned before the save is launched, so the border moves
                // immediately; e.g. with accentKey "green" only the green swatch gets the 2.5dp
                // onSurface border, and every other swatch gets a 1dp border in its own colour at
                // 30% alpha.
                for ((key, color) in AccentColors.all) { val selected = key == accentKey; Surface(onClick = { accentKey = key; scope.launch { saveAccentSetting(prefs, key) } }, modifier = Modifier.size(32.dp), shape = CircleShape, color = color, border = if (selected) BorderStroke(2.5.dp, MaterialTheme.colorScheme.onSurface) else BorderStroke(1.dp, color.copy(alpha = 0.3f))) { AccentSwatchContent(selected) } }
            }
            // An accent key with no label yields an empty caption rather than a crash.
            Spacer(Modifier.height(4.dp)); Text(AccentColors.labels[accentKey] ?: "", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
        }

        var languageKey by remember { mutableStateOf("zh") }
        LaunchedEffect(Unit) { loadLanguageSetting(prefs) { languageKey = it } }
        var showLangMenu by remember { mutableStateOf(false) }
        // Pairs of stored key and display name; the list is rebuilt on each recomposition.
        val languages = listOf("zh" to "中文", "en" to "English")
        // Looks up the display name by key, so an unrecognised stored key such as "fr" falls back
        // to "中文".
        Box { SettingsItem(Icons.Outlined.Language, "语言 / Language", languages.firstOrNull { it.first == languageKey }?.second ?: "中文", onClick = { showLangMenu = true }); DropdownMenu(expanded = showLangMenu, onDismissRequest = { showLangMenu = false }) { languageMenuItems(languages, scope, prefs, { languageKey = it }, onDismiss = { showLangMenu = false }) } }
    }

}
