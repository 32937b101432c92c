/*
 * Builds the Material theme from three user settings: theme mode, accent colour key and font key.
 * OpenKiwiTheme reads each setting as a flow with a default used until the first value arrives,
 * resolves each key through the lookup maps in AccentColors and AppFonts, and falls back when a
 * key is unknown. The accent becomes the primary and secondary colour of a dark or light scheme.
 * The font family replaces the font of every style in the default Typography.
 */
package com.welritor.openkiwi.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import com.welritor.openkiwi.data.preferences.UserPreferences

/** The accent colours the user can pick, by key, and their names. */
object AccentColors {
    /**
     * A linkedMapOf keeps insertion order, so anything that iterates these keys lists the colours
     * in this order; labels holds the display name for each key.
     */
    val all: Map<String, Color> = linkedMapOf(
        "green" to Color(0xFF4C8C2B),
        "blue" to Color(0xFF1E6FD9),
        "purple" to Color(0xFF6750A4),
        "orange" to Color(0xFFE07A1F),
        "red" to Color(0xFFC62828),
    )
    val labels: Map<String, String> = mapOf(
        "green" to "猕猴桃绿", "blue" to "海洋蓝", "purple" to "葡萄紫", "orange" to "橙子橙", "red" to "樱桃红",
    )
}

/** The font families the user can pick, by key, and their names. */
object AppFonts {
    /**
     * Also in insertion order; the keys match those in labels and the values that fontFamily may
     * hold.
     */
    val families: Map<String, FontFamily> = linkedMapOf(
        "default" to FontFamily.Default,
        "sans" to FontFamily.SansSerif,
        "serif" to FontFamily.Serif,
        "mono" to FontFamily.Monospace,
    )
    val labels: Map<String, String> = mapOf("default" to "默认", "sans" to "无衬线", "serif" to "衬线", "mono" to "等宽")
}

private fun TextStyle.withFont(family: FontFamily) = copy(fontFamily = family)

/**
 * Rebuilds all fifteen text styles in order, changing only the font family, so sizes, weights and
 * spacing stay those of the Typography it is called on.
 */
private fun Typography.withFont(family: FontFamily) = Typography(
    displayLarge.withFont(family), displayMedium.withFont(family), displaySmall.withFont(family),
    headlineLarge.withFont(family), headlineMedium.withFont(family), headlineSmall.withFont(family),
    titleLarge.withFont(family), titleMedium.withFont(family), titleSmall.withFont(family),
    bodyLarge.withFont(family), bodyMedium.withFont(family), bodySmall.withFont(family),
    labelLarge.withFont(family), labelMedium.withFont(family), labelSmall.withFont(family),
)

/** The app theme: follows the theme mode, accent colour and font settings. */
@Composable
fun OpenKiwiTheme(prefs: UserPreferences, content: @Composable () -> Unit) {
    // The initial values apply until each preference flow emits, so the first frame uses the
    // system mode, green and the default font.
    val themeMode by prefs.themeMode.collectAsState(initial = "system")
    val accentKey by prefs.accentColor.collectAsState(initial = "green")
    val fontKey by prefs.fontFamily.collectAsState(initial = "default")
    // Any value other than "dark" or "light", including "system", follows the device's dark mode.
    val dark = when (themeMode) {
        "dark" -> true
        "light" -> false
        else -> isSystemInDarkTheme()
    }
    // An unknown key such as "pink" falls back to green; getValue would throw only if "green" were
    // missing from the map.
    val accent = AccentColors.all[accentKey] ?: AccentColors.all.getValue("green")
    val colors = if (dark) {
        // The same accent drives primary and secondary, with white content on primary in both dark
        // and light schemes.
        darkColorScheme(primary = accent, secondary = accent, onPrimary = Color.White)
    } else {
        lightColorScheme(primary = accent, secondary = accent, onPrimary = Color.White)
    }
    // An unknown font key uses the platform default font.
    val family = AppFonts.families[fontKey] ?: FontFamily.Default
    MaterialTheme(colorScheme = colors, typography = Typography().withFont(family), content = content)
}
