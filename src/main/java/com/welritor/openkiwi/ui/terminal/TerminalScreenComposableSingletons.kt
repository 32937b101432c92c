/*
 * Holds fixed composable lambdas for the terminal screen's top bar and buttons as fields of one
 * object, so the same lambda instances are passed on every recomposition. Colours come from the
 * package-level termText and termPrompt values.
 */
package com.welritor.openkiwi.ui.terminal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Composable slot contents used by TerminalScreen.
 */
internal object TerminalScreenComposableSingletons {
    /**
     * The title uses a monospace font at 15sp.
     */
    internal val title: @Composable () -> Unit = {
        Text(
            text = "终端",
            fontSize = 15.sp,
            fontFamily = FontFamily.Monospace
        )
    }
    /**
     * contentDescription is null, so the icon adds no accessibility label of its own.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null
        )
    }
    /**
     * The RowScope receiver fits a Row-based content slot, such as a button's; the text is
     * termText at 60% opacity.
     */
    internal val clearLabel: @Composable RowScope.() -> Unit = {
        Text("清空", color = termText.copy(alpha = 0.6f))
    }
    /**
     * A 14dp icon at half opacity, dimmer than the clear label's 0.6.
     */
    internal val newSessionIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = termText.copy(alpha = 0.5f)
        )
    }
    /**
     * A 16dp icon tinted termPrompt at full strength, unlike the dimmed termText tints.
     */
    internal val runIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.ArrowUpward,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = termPrompt
        )
    }
}
