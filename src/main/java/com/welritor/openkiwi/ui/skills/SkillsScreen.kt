package com.welritor.openkiwi.ui.skills

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welritor.openkiwi.core.openclaw.OpenClawSkill
import com.welritor.openkiwi.core.openclaw.OpenClawSkillRegistry
import com.welritor.openkiwi.core.skill.SkillManager
import com.welritor.openkiwi.data.local.entity.SkillEntity
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Workflow skills and imported OpenClaw skills. */
class SkillsViewModel(
    private val skillManager: SkillManager,
    private val openClawSkillRegistry: OpenClawSkillRegistry,
) : ViewModel() {
    val uiState = combine(skillManager.skills, openClawSkillRegistry.skills) { workflow, openClaw ->
        SkillsUiState(workflow, openClaw, isLoading = false)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, SkillsUiState())

    suspend fun importOpenClawFromUri(uri: Uri): OpenClawSkill? = openClawSkillRegistry.importFromUri(uri)

    fun toggleWorkflowSkill(id: String, enabled: Boolean) = viewModelScope.launch { skillManager.setEnabled(id, enabled) }

    fun deleteWorkflowSkill(id: String) = viewModelScope.launch { skillManager.delete(id) }

    fun toggleOpenClawSkill(id: String, enabled: Boolean) = openClawSkillRegistry.setEnabled(id, enabled)

    fun deleteOpenClawSkill(id: String) = openClawSkillRegistry.delete(id)

    class Factory(
        private val skillManager: SkillManager,
        private val openClawSkillRegistry: OpenClawSkillRegistry,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = SkillsViewModel(skillManager, openClawSkillRegistry) as T
    }
}

/** Workflow and OpenClaw skills in two tabs; a SKILL.md is imported through the document picker. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SkillsScreen(vm: SkillsViewModel, onBack: () -> Unit) {
    val state by vm.uiState.collectAsState()
    val selectedTab = remember { mutableIntStateOf(0) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { showSkillImportResult(vm, uri, snackbarHostState) }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("技能") },
                navigationIcon = { SkillsScreenBackButton(onBack).invoke() },
                actions = {
                    IconButton(onClick = { picker.launch(arrayOf("*/*")) }) { Icon(Icons.Default.Add, contentDescription = "导入 SKILL.md") }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            TabRow(selectedTabIndex = selectedTab.intValue) { SkillsScreenTabs(selectedTab).invoke() }
            val workflow = state.workflowSkills
            val openClaw = state.openClawSkills
            if (!state.isLoading && (if (selectedTab.intValue == 0) workflow else openClaw).isEmpty()) Text("暂无技能", Modifier.padding(16.dp))
            LazyColumn {
                if (selectedTab.intValue == 0) {
                    val keys = ItemKeyAt({ (it as SkillEntity).id }, workflow)
                    val item = WorkflowSkillsItemContent(workflow, vm::toggleWorkflowSkill, vm::deleteWorkflowSkill)
                    items(workflow.size, key = keys, contentType = ItemContentTypeAt(NullContentType, workflow)) { item.invoke(this, it) }
                } else {
                    val keys = OpenClawSkillItemsKey({ (it as OpenClawSkill).id }, openClaw)
                    val types = OpenClawSkillItemsContentType(OpenClawSkillItemsDefaultContentType.INSTANCE, openClaw)
                    val item = OpenClawSkillItemContent(openClaw, vm::toggleOpenClawSkill, vm::deleteOpenClawSkill)
                    items(openClaw.size, key = { keys(it) }, contentType = { types(it) }) { item.invoke(this, it) }
                }
            }
        }
    }
}

@Composable
private fun SkillCardFrame(name: String, description: String, enabled: Boolean, onToggle: () -> Unit, onDelete: () -> Unit, labels: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                Switch(checked = enabled, onCheckedChange = { onToggle() })
            }
            Text(description, style = MaterialTheme.typography.bodyMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                labels()
                Spacer(Modifier.weight(1f))
                TextButton(onClick = onDelete) { Text("删除") }
            }
        }
    }
}

/** One workflow skill with its type and category, a switch and a delete button. */
@Composable
fun SkillCard(skill: SkillEntity, onToggle: () -> Unit, onDelete: () -> Unit) {
    SkillCardFrame(skill.name, skill.description, skill.isEnabled, onToggle, onDelete) {
        SkillCardTypeLabel(skill).invoke()
        SkillCardCategoryLabel(skill).invoke()
    }
}

/** One imported OpenClaw skill, with a switch and a delete button. */
@Composable
fun OpenClawSkillCard(skill: OpenClawSkill, onToggleClick: () -> Unit, onDeleteClick: () -> Unit) {
    SkillCardFrame(skill.name, skill.description, skill.isEnabled, onToggleClick, onDeleteClick) {}
}
