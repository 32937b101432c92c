package com.welritor.openkiwi.core.agent

import java.util.Comparator

/** Compares two entries in a map by their int keys — used for sorting tool call indices. */
class EntryKeyComparator<T> : Comparator<Map.Entry<Int, T>> {
    /**
     * Orders entries by ascending index, so accumulated tool calls come out in stream order.
     */
    override fun compare(a: Map.Entry<Int, T>, b: Map.Entry<Int, T>): Int = compareValues(a.key, b.key)
}
