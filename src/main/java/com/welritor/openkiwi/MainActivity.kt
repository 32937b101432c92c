package com.welritor.openkiwi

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
    }
}
