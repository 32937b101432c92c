/*
 * Splits text into a set of lower-case word tokens: runs of letters and digits are kept whole, and
 * runs with Han characters are cut into overlapping two-character pieces.
 */
package com.welritor.openkiwi.util

internal fun wordsOf(text: String): Set<String> {
    val words = mutableSetOf<String>()
    Regex("[\\p{L}\\p{N}]+").findAll(text.lowercase()).forEach { m ->
        val w = m.value
        // A run with any Han character is cut into two-character windows, so "世界和平" gives "世界",
        // "界和" and "和平", and a single character stays as it is.
        if (w.any { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN }) {
            if (w.length == 1) words += w else w.windowed(2).forEach { words += it }
        } else if (w.length > 1) {
            words += w
        }
    }
    return words
}
