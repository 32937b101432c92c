package com.welritor.openkiwi.core.workspace

import android.content.Context
import java.io.File

/** The folder of text files that the agent reads and writes and that shape its behaviour. */
class AgentWorkspace(context: Context) {
    val root: File = File(context.filesDir, "workspace")
}
