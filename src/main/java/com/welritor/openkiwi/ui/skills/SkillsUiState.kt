/*
 * Holds the skills screen state: two skill lists that are empty by default and a loading flag that
 * starts true.
 */
package com.welritor.openkiwi.ui.skills

import com.welritor.openkiwi.core.openclaw.OpenClawSkill
import com.welritor.openkiwi.data.local.entity.SkillEntity

data class SkillsUiState(
    val workflowSkills: List<SkillEntity> = emptyList(),
    val openClawSkills: List<OpenClawSkill> = emptyList(),
    val isLoading: Boolean = true
)
