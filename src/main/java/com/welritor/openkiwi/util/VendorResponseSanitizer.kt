package com.welritor.openkiwi.util

/** Cleans model text of the pseudo function-call blocks that some vendors write into the content. */
object VendorResponseSanitizer {
    private val openTags = listOf("<tool_call>", "<function_call>", "<function_calls>", "<｜tool▁calls▁begin｜>")
    private val blocks = Regex(
        "<(tool_call|function_calls?)>[\\s\\S]*?</\\1>|<｜tool▁calls▁begin｜>[\\s\\S]*?<｜tool▁calls▁end｜>",
    )

    /** Removes every closed block, and an unclosed one from its opening tag to the end. */
    fun stripPseudoFunctionCallBlocks(text: String): String {
        val closedRemoved = blocks.replace(text, "")
        val open = openTags.map { closedRemoved.indexOf(it) }.filter { it >= 0 }.minOrNull()
        return if (open == null) closedRemoved else closedRemoved.substring(0, open)
    }

    /** Gives, for a growing content buffer, the new text that may be shown. */
    class StreamScrubber {
        private var shown = 0

        /** Holds back a tail that may be the start of an opening tag until the next delta tells. */
        fun deltaForCurrentBuffer(fullContent: CharSequence): String {
            var visible = stripPseudoFunctionCallBlocks(fullContent.toString())
            val partial = (minOf(visible.length, openTags.maxOf { it.length }) downTo 1).firstOrNull { n ->
                openTags.any { it.startsWith(visible.takeLast(n)) }
            }
            if (partial != null) visible = visible.dropLast(partial)
            if (visible.length <= shown) return ""
            return visible.substring(shown).also { shown = visible.length }
        }
    }
}
