package com.welritor.openkiwi.ui.chat

// Default per-item lambda for lazy items: always yields null.
object SessionItemsDefaultKey : (Any?) -> Nothing? {
    /**
     * Takes any item, including null, and always returns null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
