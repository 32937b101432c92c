/*
 * Renders the workflow skill at a given lazy-list index as a SkillCard and binds its toggle and
 * delete callbacks to that skill.
 */
package com.welritor.openkiwi.ui.skills

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welritor.openkiwi.data.local.entity.SkillEntity

internal class WorkflowSkillsItemContent(
    private val workflowSkills: List<SkillEntity>,
    private val onToggle: (String, Boolean) -> Unit,
    private val onDelete: (String) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val skill = workflowSkills[index]
        // Each callback is remembered with the outer callback and the skill as keys, so a new one
        // is built only when either changes; delete passes the skill's id.
        SkillCard(
            skill = skill,
            onToggle = remember(onToggle, skill) { WorkflowSkillToggle(onToggle, skill) },
            onDelete = remember(onDelete, skill) { { onDelete(skill.id) } }
        )
    }
}
