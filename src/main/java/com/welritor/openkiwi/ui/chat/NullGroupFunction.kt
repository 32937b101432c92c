/*
 * Ignores its argument and returns null for every input.
 */
package com.welritor.openkiwi.ui.chat

internal object NullGroupFunction : (Any?) -> Any? {
                override fun invoke(item: Any?): Any? = null
            }
