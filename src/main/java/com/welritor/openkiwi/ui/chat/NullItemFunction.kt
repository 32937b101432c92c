/*
 * Discards whatever item it receives and always yields null.
 */
package com.welritor.openkiwi.ui.chat

internal object NullItemFunction : (Any?) -> Any? {
                override fun invoke(item: Any?): Any? = null
            }
