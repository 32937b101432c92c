/*
 * Click handler that deletes the given custom tool by name through the view model, then clears the
 * expanded-tool selection.
 */
package com.welritor.openkiwi.ui.tool

import androidx.compose.runtime.MutableState

internal class DeleteCustomToolAction(private val viewModel: ToolViewModel, private val tool: ToolInfo, private val expandedTool: MutableState<String?>): Function0<Unit> {
  override fun invoke() {
    viewModel.deleteCustomTool(tool.name)
    expandedTool.value = null
  }
}
