package com.welritor.openkiwi.ui.tool

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.lifecycle.ViewModel

/** A tool as the Tools screen lists it. */
data class ToolInfo(
    val name: String,
    val description: String,
    val isCustom: Boolean = false,
    val isEnabled: Boolean = true,
)

/** The built-in and custom tools. */
class ToolViewModel : ViewModel() {
    fun deleteCustomTool(name: String): Unit =
        TODO("Agent tools: built-in and custom tools, MCP servers, web search; the Tools and MCP screens")

    fun toggleCustomTool(name: String, enabled: Boolean): Unit =
        TODO("Agent tools: built-in and custom tools, MCP servers, web search; the Tools and MCP screens")
}

/** One tab of the Tools screen; ToolTabsContent.java calls it. */
@Composable
fun ToolTab(selected: Boolean, onClick: () -> Unit, text: @Composable () -> Unit) {
    Tab(selected = selected, onClick = onClick, text = text)
}

/** One tool, expandable; custom tools can be switched and deleted. Called from ToolItemContent.java. */
@Composable
fun ToolCard(tool: ToolInfo, isExpanded: Boolean, onToggleExpand: () -> Unit, onToggle: (Boolean) -> Unit, onDelete: () -> Unit) {
    TODO("Agent tools: built-in and custom tools, MCP servers, web search; the Tools and MCP screens")
}

@Suppress("UNCHECKED_CAST")
private fun render(content: @Composable () -> Unit, composer: Composer, changed: Int) =
    (content as (Composer, Int) -> Unit)(composer, changed)

/** The label of the built-in tab, with the tool count. */
class ToolTabsBuiltInLabel(private val builtInTools: List<ToolInfo>) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = render({ Text("内置 (${builtInTools.size})") }, composer, changed)
}

/** The label of the custom tab, with the tool count. */
class ToolTabsCustomLabel(private val customToolInfos: List<ToolInfo>) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = render({ Text("自定义 (${customToolInfos.size})") }, composer, changed)
}
