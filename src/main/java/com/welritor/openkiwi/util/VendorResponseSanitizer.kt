/*
 * Removes the blocks of pseudo function-call markup that some model replies put in their text.
 * stripPseudoFunctionCallBlocks deletes every closed block and then cuts the text at the first
 * opening tag still left. StreamScrubber applies this to a growing stream buffer and returns only
 * the new visible text, holding back a tail that could be the start of a tag.
 */
package com.welritor.openkiwi.util

/** Cleans model text of the pseudo function-call blocks that some vendors write into the content. */
object VendorResponseSanitizer {
    /**
     * Opening tags that end the visible text when a block is never closed.
     */
    private val openTags = listOf("<tool_call>", "<function_call>", "<function_calls>", "<｜tool▁calls▁begin｜>")
    /**
     * Non-greedy, so each opening tag pairs with the nearest matching end; \1 makes "<tool_call>"
     * close only with "</tool_call>".
     */
    private val blocks = Regex(
        "<(tool_call|function_calls?)>[\\s\\S]*?</\\1>|<｜tool▁calls▁begin｜>[\\s\\S]*?<｜tool▁calls▁end｜>",
    )

    fun stripPseudoFunctionCallBlocks(text: String): String {
        val closedRemoved = blocks.replace(text, "")
        val open = openTags.map { closedRemoved.indexOf(it) }.filter { it >= 0 }.minOrNull()
        return if (open == null) closedRemoved else closedRemoved.substring(0, open)
    }

    class StreamScrubber {
        /**
         * Length of the cleaned text already returned; it only grows.
         */
        private var shown = 0

        fun deltaForCurrentBuffer(fullContent: CharSequence): String {
            var visible = stripPseudoFunctionCallBlocks(fullContent.toString())
            // Longest tail of up to the longest tag's length that is a prefix of some opening tag.
            // For "ab<tool" it is 5, so "ab" is shown and "<tool" waits. A lone trailing "<" is
            // also held.
            val partial = (minOf(visible.length, openTags.maxOf { it.length }) downTo 1).firstOrNull { n ->
                openTags.any { it.startsWith(visible.takeLast(n)) }
            }
            if (partial != null) visible = visible.dropLast(partial)
            // When cleaning shrinks the text below what was shown, nothing is returned; text
            // already sent is not taken back.
            if (visible.length <= shown) return ""
            return visible.substring(shown).also { shown = visible.length }
        }
    }
}
