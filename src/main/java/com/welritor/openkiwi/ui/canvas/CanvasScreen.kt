/*
 * Shows the agent's current canvas. It collects the app container's canvas StateFlow, so each new
 * value written by the canvas tool recomposes the screen, and it chooses how to render by the
 * content's format. Content with format "html" goes through `AnnotatedString.fromHtml` into styled
 * text; any other format is shown as raw text; null shows an empty-canvas message. The content
 * scrolls vertically inside the scaffold's padding.
 */
package com.welritor.openkiwi.ui.canvas

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.unit.dp
import com.welritor.openkiwi.OpenKiwiApp
import com.welritor.openkiwi.ui.components.BackTopBar

/** The agent's latest canvas content; HTML is rendered as styled text, the rest as written. */
@Composable
fun CanvasScreen(onBack: () -> Unit) {
    // Reached through the app singleton, not a parameter, so this screen needs the application
    // instance to exist. StateFlow collection starts with its current value.
    val canvas by OpenKiwiApp.getInstance().container.canvas.collectAsState()
    Scaffold(
        topBar = { BackTopBar("画布", onBack) },
    ) { padding ->
        val modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState())
        // Copied to a local so the null check can smart-cast it; the delegated `canvas` property
        // cannot be smart-cast.
        val shown = canvas
        when {
            shown == null -> Text("画布是空的", modifier)
            // Only the exact string "html" selects HTML rendering; "HTML" or any other value is
            // shown as raw text.
            shown.format == "html" -> Text(AnnotatedString.fromHtml(shown.content), modifier)
            else -> Text(shown.content, modifier)
        }
    }
}
