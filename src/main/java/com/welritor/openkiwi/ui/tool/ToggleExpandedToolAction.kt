/*
 * Expands this tool, or collapses it when it is already the expanded one.
 */
package com.welritor.openkiwi.ui.tool

import androidx.compose.runtime.MutableState

internal class ToggleExpandedToolAction(private val tool: ToolInfo, private val expandedTool: MutableState<String?>): Function0<Unit> {
  override fun invoke() {
    expandedTool.value = if (expandedTool.value == (tool.name)) null else tool.name
  }
}
