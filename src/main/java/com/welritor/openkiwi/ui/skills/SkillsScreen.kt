package com.welritor.openkiwi.ui.skills

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.welritor.openkiwi.core.openclaw.OpenClawSkill
import com.welritor.openkiwi.core.openclaw.OpenClawSkillRegistry
import com.welritor.openkiwi.core.skill.SkillManager
import com.welritor.openkiwi.data.local.entity.SkillEntity

/** Workflow skills and imported OpenClaw skills. */
class SkillsViewModel(
    private val skillManager: SkillManager,
    private val openClawSkillRegistry: OpenClawSkillRegistry,
) : ViewModel() {
    suspend fun importOpenClawFromUri(uri: Uri): OpenClawSkill? = TODO("Skills and plugins")

    class Factory(
        private val skillManager: SkillManager,
        private val openClawSkillRegistry: OpenClawSkillRegistry,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = SkillsViewModel(skillManager, openClawSkillRegistry) as T
    }
}

@Composable
fun SkillsScreen(vm: SkillsViewModel, onBack: () -> Unit) {
    TODO("Skills and plugins")
}

@Composable
fun SkillCard(skill: SkillEntity, onToggle: () -> Unit, onDelete: () -> Unit) {
    TODO("Skills and plugins")
}

@Composable
fun OpenClawSkillCard(skill: OpenClawSkill, onToggleClick: () -> Unit, onDeleteClick: () -> Unit) {
    TODO("Skills and plugins")
}
