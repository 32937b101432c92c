/*
 * Adapts a per-item content-type function into a lookup by list index.
 */
package com.welritor.openkiwi.ui.devices

internal class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
