/*
 * Wraps a delete callback as a no-argument click handler that passes the skill's id.
 */
package com.welritor.openkiwi.ui.skills

import com.welritor.openkiwi.core.openclaw.OpenClawSkill

internal class OpenClawSkillDelete(private val onDelete: (String) -> Unit, private val skill: OpenClawSkill) : () -> Unit {
	override operator fun invoke() {
		onDelete(skill.id)
	}
}
