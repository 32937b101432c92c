package com.welritor.openkiwi.util

/** Cleans model text of the pseudo function-call blocks that some vendors write into the content. */
object VendorResponseSanitizer {
    fun stripPseudoFunctionCallBlocks(text: String): String =
        TODO("Chat: send a message and see the agent's reply stream in, per session")

    /** Gives, for a growing content buffer, the new text that may be shown. */
    class StreamScrubber {
        fun deltaForCurrentBuffer(fullContent: CharSequence): String =
            TODO("Chat: send a message and see the agent's reply stream in, per session")
    }
}
