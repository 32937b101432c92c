package com.welritor.openkiwi.core.agent

import kotlin.comparisons.compareValues

/**
 * Sorts accumulated tool calls by their stream index, lowest first.
 */
class EntryKeyComparator : Comparator<Map.Entry<Int, ToolCallAccumulator>> {
    override fun compare(a: Map.Entry<Int, ToolCallAccumulator>, b: Map.Entry<Int, ToolCallAccumulator>): Int {
        return compareValues(a.key, b.key)
    }
}
