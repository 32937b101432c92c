package com.welritor.openkiwi.ui.devices

/**
 * Always returns null whatever item it gets, same as NullContentType.
 */
internal object UsbNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
