/*
 * Top-bar back button that calls onBack when tapped; its arrow icon is auto-mirrored, so it points
 * the correct way in right-to-left layouts.
 */
package com.welritor.openkiwi.ui.skills

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class SkillsScreenBackButton(private val onBack: () -> Unit) {
	@Composable
	operator fun invoke() {
		IconButton(onClick = onBack) {
			Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
		}
	}
}
