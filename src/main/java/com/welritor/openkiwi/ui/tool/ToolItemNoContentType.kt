package com.welritor.openkiwi.ui.tool

// items() 默认的 contentType：始终为 null
object ToolItemNoContentType: Function1<Any?, Nothing?> {
  /**
   * Null for every item means all rows share one content type.
   */
  override fun invoke(item: Any?): Nothing? = null
}
