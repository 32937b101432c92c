package com.welritor.openkiwi.ui.skills

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.welritor.openkiwi.core.openclaw.OpenClawSkill

/**
 * Draws one OpenClaw skill card per lazy-list index.
 */
class OpenClawSkillItemContent(
   private val items: List<OpenClawSkill>,
   private val onToggle: (String, Boolean) -> Unit,
   private val onDelete: (String) -> Unit
) {
	@Composable
	operator fun invoke(scope: LazyItemScope, index: Int) {
		// The index must lie within items, or this throws IndexOutOfBoundsException.
		val skill = items[index]
		// Click handlers are kept across recompositions as long as the callback and skill stay the same.
		val onToggleClick = remember(onToggle, skill) { OpenClawSkillToggle(onToggle, skill) }
		val onDeleteClick = remember(onDelete, skill) { OpenClawSkillDelete(onDelete, skill) }
		OpenClawSkillCard(skill, onToggleClick, onDeleteClick)
	}
}
