/*
 * Draws the skills screen's two tabs, which read and write one shared selected-tab index.
 */
package com.welritor.openkiwi.ui.skills

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class SkillsScreenTabs(private val selectedTab: MutableIntState) {
	@Composable
	operator fun invoke() {
		// Index 0 is the workflow tab and index 1 is the OpenClaw tab; any other value leaves
		// neither tab selected.
		Tab(
			selected = selectedTab.intValue == 0,
			onClick = { selectedTab.intValue = 0 },
			text = { Text("工作流技能") }
		)
		Tab(
			selected = selectedTab.intValue == 1,
			onClick = { selectedTab.intValue = 1 },
			text = { Text("OpenClaw 技能") }
		)
	}
}
