/*
 * Shows built-in and custom tools in two tabs, where custom tools can be switched on or off and
 * deleted. ToolViewModel builds the built-in list once from the registry and holds the custom list
 * in a state flow. After every change the custom list is reloaded from the store instead of being
 * patched. ToolScreen keeps the selected tab and the one expanded tool name as local state and
 * renders rows with ToolCard. Tab labels and cards are also driven through classes invoked with an
 * explicit Composer, and render does that call for a composable lambda.
 */
package com.welritor.openkiwi.ui.tool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.welritor.openkiwi.core.tool.CustomToolStore
import com.welritor.openkiwi.core.tool.ToolRegistry
import com.welritor.openkiwi.ui.components.BackTopBar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.JsonObject

/** A tool as the Tools screen lists it; [parameters] names its arguments. */
data class ToolInfo(
    val name: String,
    val description: String,
    val parameters: String = "",
    val isCustom: Boolean = false,
    val isEnabled: Boolean = true,
)

/** The built-in tools, and the custom tools of the workspace, which can be switched and deleted. */
class ToolViewModel(registry: ToolRegistry, private val customTools: CustomToolStore) : ViewModel() {
    /**
     * Computed once when the view model is built. The parameter text is the property names of the
     * tool's JSON schema joined with ", ": properties {"path": …, "text": …} give "path, text".
     * Without a "properties" object it is "".
     */
    val builtInTools = registry.builtIn().map { tool ->
        ToolInfo(tool.name, tool.description, (tool.parameters["properties"] as? JsonObject)?.keys?.joinToString().orEmpty())
    }
    /**
     * Only this list is observable; the built-in list never changes for the life of the view
     * model.
     */
    val customToolInfos = MutableStateFlow(loadCustom())

    /**
     * Reads the store afresh on each call and joins the parameter names with ", ", keeping each
     * tool's enabled flag.
     */
    private fun loadCustom() = customTools.all().map {
        ToolInfo(it.name, it.description, it.parameters.joinToString(), isCustom = true, isEnabled = it.enabled)
    }

    /**
     * Writes to the store first and then reloads, so the flow shows what the store holds after the
     * call.
     */
    fun deleteCustomTool(name: String) {
        customTools.delete(name)
        customToolInfos.value = loadCustom()
    }

    /**
     * Same write-then-reload order as deleteCustomTool.
     */
    fun toggleCustomTool(name: String, enabled: Boolean) {
        customTools.setEnabled(name, enabled)
        customToolInfos.value = loadCustom()
    }

    /**
     * Builds a ToolViewModel whatever modelClass is asked for, hence the unchecked cast.
     */
    class Factory(private val registry: ToolRegistry, private val customTools: CustomToolStore) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ToolViewModel(registry, customTools) as T
    }
}

/** The Tools screen: built-in and custom tools in two tabs; a tool expands to show what it does. */
@Composable
fun ToolScreen(viewModel: ToolViewModel, onBack: () -> Unit) {
    val selectedTab = remember { mutableIntStateOf(0) }
    // Holds a single tool name or null, so at most one tool can be marked expanded at a time; it
    // is kept when the tab changes.
    val expandedTool = remember { mutableStateOf<String?>(null) }
    val custom by viewModel.customToolInfos.collectAsState()
    // The same list feeds both the empty message and the rows, so switching tabs swaps every row.
    val tools = if (selectedTab.intValue == 0) viewModel.builtInTools else custom
    Scaffold(
        topBar = { BackTopBar("工具", onBack) },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            TabRow(selectedTabIndex = selectedTab.intValue) {
                ToolTabsContent(selectedTab, viewModel.builtInTools, custom).invoke(currentComposer, 0)
            }
            // Shown on either tab when it has no tools; the LazyColumn below is still composed,
            // with no rows.
            if (tools.isEmpty()) Text("暂无工具（智能体可在工作区 tools/ 中写入自定义工具）", Modifier.padding(16.dp))
            LazyColumn {
                // Rows are counted from the current list. The name lambda and the null lambda are
                // passed with that list to the key and content-type lookups.
                items(tools.size, key = ToolItemKeyLookup({ it.name }, tools), contentType = ToolItemContentTypeLookup({ null }, tools)) {
                    ToolItemContent(tools, viewModel, expandedTool).invoke(this, it, currentComposer, 0)
                }
            }
        }
    }
}

/** One tab of the Tools screen; ToolTabsContent.java calls it. */
@Composable
fun ToolTab(selected: Boolean, onClick: () -> Unit, text: @Composable () -> Unit) {
    // Thin wrapper that lets Tab be called from code outside this file.
    Tab(selected = selected, onClick = onClick, text = text)
}

/** One tool, expandable; custom tools can be switched and deleted. Called from ToolItemContent.java. */
@Composable
fun ToolCard(tool: ToolInfo, isExpanded: Boolean, onToggleExpand: () -> Unit, onToggle: (Boolean) -> Unit, onDelete: () -> Unit) {
    // The whole card is the click target for expanding and collapsing.
    Card(onClick = onToggleExpand, modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tool.name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                // Only custom tools have an enabled state to change; built-in tools show no
                // switch.
                if (tool.isCustom) Switch(checked = tool.isEnabled, onCheckedChange = onToggle)
            }
            if (isExpanded) {
                Text(tool.description, style = MaterialTheme.typography.bodyMedium)
                // Hidden when the tool has no parameter names.
                if (tool.parameters.isNotBlank()) Text("参数：${tool.parameters}", style = MaterialTheme.typography.bodySmall)
                // Delete appears only on an expanded custom card.
                if (tool.isCustom) TextButton(onClick = onDelete) { Text("删除") }
            }
        }
    }
}

/**
 * Calls a composable lambda as a plain function of Composer and change flags. This lets the
 * classes below, which are (Composer, Int) -> Unit, emit UI. The cast is unchecked, hence the
 * suppression.
 */
@Suppress("UNCHECKED_CAST")
private fun render(content: @Composable () -> Unit, composer: Composer, changed: Int) =
    (content as (Composer, Int) -> Unit)(composer, changed)

/** The label of the built-in tab, with the tool count. */
class ToolTabsBuiltInLabel(private val builtInTools: List<ToolInfo>) : (Composer, Int) -> Unit {
    // The count comes from the list given at construction, so a changed list needs a new instance
    // to show a new count.
    override fun invoke(composer: Composer, changed: Int) = render({ Text("内置 (${builtInTools.size})") }, composer, changed)
}

/** The label of the custom tab, with the tool count. */
class ToolTabsCustomLabel(private val customToolInfos: List<ToolInfo>) : (Composer, Int) -> Unit {
    /**
     * Same as the built-in label, counting the custom list it was constructed with.
     */
    override fun invoke(composer: Composer, changed: Int) = render({ Text("自定义 (${customToolInfos.size})") }, composer, changed)
}
