package com.welritor.openkiwi.core.agent

/**
 * Reasoning deltas go out as this prefix plus the text.
 */
const val THINKING_MARKER = "§T§" // prefix for thinking/reasoning content in streaming output
