package com.welritor.openkiwi.core.agent

import java.util.Comparator
import kotlin.comparisons.compareValues

/** Compares two entries in a map by their int keys — used for sorting tool call indices. */
class EntryKeyComparator<T> : Comparator<Map.Entry<Int, T>> {
    /**
     * Orders entries by ascending index, so accumulated tool calls come out in stream order.
     * Sorts accumulated tool calls by their stream index, lowest first.
     */
    override fun compare(a: Map.Entry<Int, T>, b: Map.Entry<Int, T>): Int {
        return compareValues(a.key, b.key)
    }
}
