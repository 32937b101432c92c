/*
 * A key function that returns null for every item, whatever it is.
 */
package com.welritor.openkiwi.ui.settings

object ItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
