/*
 * Shows a single radio group for choosing the theme mode. A selection sets the caller's themeMode
 * state right away. It then launches a coroutine in the given scope that saves the chosen value
 * through UserPreferences.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welritor.openkiwi.data.preferences.UserPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.ThemeModeSectionContent(scope: CoroutineScope, prefs: UserPreferences, themeMode: MutableState<String>) {
    // Each pair puts a mode string with its label; the list is built again on every recomposition.
    val themeModes = listOf("system" to "跟随系统", "light" to "浅色", "dark" to "深色")
    SettingsRadioGroup(
        icon = Icons.Outlined.Palette,
        title = "主题",
        options = themeModes,
        selected = themeMode.value,
        onSelect = { themeMode.value = it
                scope.launch {
                    prefs.setThemeMode(it)
                }},
    )
}
