/*
 * Click handler that calls onToggle with the skill's id and the opposite of its current enabled
 * state.
 */
package com.welritor.openkiwi.ui.skills

import com.welritor.openkiwi.core.openclaw.OpenClawSkill

internal class OpenClawSkillToggle(private val onToggle: (String, Boolean) -> Unit, private val skill: OpenClawSkill) : () -> Unit {
	override operator fun invoke() {
		onToggle(skill.id, !skill.isEnabled)
	}
}
