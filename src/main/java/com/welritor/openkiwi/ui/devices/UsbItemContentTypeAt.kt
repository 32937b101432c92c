/*
 * Turns an index into the content type of the item at that position.
 */
package com.welritor.openkiwi.ui.devices

internal class UsbItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
