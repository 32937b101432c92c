/*
 * Click handler that calls onToggle with the workflow skill's id and its inverted enabled state.
 */
package com.welritor.openkiwi.ui.skills

import com.welritor.openkiwi.data.local.entity.SkillEntity

internal class WorkflowSkillToggle(private val onToggle: (String, Boolean) -> Unit, private val skill: SkillEntity) : () -> Unit {
	override operator fun invoke() {
		onToggle(skill.id, !skill.isEnabled)
	}
}
