/*
 * A content-type provider that returns null for every item.
 */
package com.welritor.openkiwi.ui.skills

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
