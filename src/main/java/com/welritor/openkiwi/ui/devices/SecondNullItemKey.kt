package com.welritor.openkiwi.ui.devices

/**
 * Always returns null whatever item it gets, same as NullItemKey.
 */
internal object SecondNullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
