package com.welritor.openkiwi.ui.devices

/**
 * Content type function that ignores its item and always returns null.
 */
internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
