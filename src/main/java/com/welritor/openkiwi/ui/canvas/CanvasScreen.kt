package com.welritor.openkiwi.ui.canvas

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.unit.dp
import com.welritor.openkiwi.OpenKiwiApp

/** The agent's latest canvas content; HTML is rendered as styled text, the rest as written. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CanvasScreen(onBack: () -> Unit) {
    val canvas by OpenKiwiApp.getInstance().container.canvas.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("画布") },
                navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
            )
        },
    ) { padding ->
        val modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState())
        val shown = canvas
        when {
            shown == null -> Text("画布是空的", modifier)
            shown.format == "html" -> Text(AnnotatedString.fromHtml(shown.content), modifier)
            else -> Text(shown.content, modifier)
        }
    }
}
