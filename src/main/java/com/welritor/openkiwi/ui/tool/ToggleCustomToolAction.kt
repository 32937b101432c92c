/*
 * Switch handler passing this tool's name and new enabled state to the view model.
 */
package com.welritor.openkiwi.ui.tool

internal class ToggleCustomToolAction(private val viewModel: ToolViewModel, private val tool: ToolInfo): Function1<Boolean, Unit> {
  override fun invoke(enabled: Boolean) {
    viewModel.toggleCustomTool(tool.name, enabled)
  }
}
