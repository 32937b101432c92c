package com.welritor.openkiwi.ui.tool

// 按索引取列表项的 contentType
class ToolItemContentTypeLookup(private val contentType: (ToolInfo) -> Any?, private val items: List<ToolInfo>): Function1<Int, Any?> {
  /**
   * An index outside items throws. Items must be the list the rows were built from.
   */
  override fun invoke(index: Int) = contentType(items[index])
}
