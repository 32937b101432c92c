package com.welritor.openkiwi.ui.devices

/**
 * Key function that ignores its item and always returns null.
 */
internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
