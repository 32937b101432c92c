package com.welritor.openkiwi

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.welritor.openkiwi.ui.navigation.OpenKiwiNavHost
import com.welritor.openkiwi.ui.theme.OpenKiwiTheme

/** The app's one activity: the theme and the navigation graph, starting on the chat. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = (application as OpenKiwiApp).container
        setContent {
            OpenKiwiTheme(container.userPreferences) {
                OpenKiwiNavHost(container)
            }
        }
        if (savedInstanceState == null) sendIncomingText(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        sendIncomingText(intent)
    }

    /** Text shared to the app, or picked in another app, goes to the chat as a user message. */
    private fun sendIncomingText(intent: Intent) {
        val container = (application as OpenKiwiApp).container
        when (intent.action) {
            Intent.ACTION_SEND -> container.sharedText.trySend(intent.getStringExtra(Intent.EXTRA_TEXT).orEmpty())
            Intent.ACTION_PROCESS_TEXT -> container.processText.trySend(intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString().orEmpty())
        }
    }
}
