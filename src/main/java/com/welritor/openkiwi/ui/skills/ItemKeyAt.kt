/*
 * Maps a list index to the key the provider returns for the item at that index.
 */
package com.welritor.openkiwi.ui.skills

internal class ItemKeyAt(
    private val keyProvider: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = keyProvider(items[index])
}
