/*
 * Maps a list index to the content type the provider returns for the item at that index.
 */
package com.welritor.openkiwi.ui.skills

internal class ItemContentTypeAt(
    private val contentTypeProvider: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentTypeProvider(items[index])
}
