/*
 * Shows a skill's category as a small label on a skill card, bound to one SkillEntity so it can be
 * used as an argument-free composable.
 */
package com.welritor.openkiwi.ui.skills

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welritor.openkiwi.data.local.entity.SkillEntity

internal class SkillCardCategoryLabel(private val skill: SkillEntity) {
	@Composable
	operator fun invoke() {
		// Uses labelSmall with 6dp horizontal and 2dp vertical padding, the same as the type
		// label.
		Text(
			skill.category,
			Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
			style = MaterialTheme.typography.labelSmall
		)
	}
}
