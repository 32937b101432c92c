package com.welritor.openkiwi.ui.tool

// 按索引取列表项的 key
class ToolItemKeyLookup(private val key: (ToolInfo) -> Any, private val items: List<ToolInfo>): Function1<Int, Any> {
  /**
   * An index outside items throws. Keys must be unique and stable across updates.
   */
  override fun invoke(index: Int) = key(items[index])
}
