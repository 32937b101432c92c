package com.welritor.openkiwi.core.terminal

import android.content.Context

/** Runs shell commands in sessions on the device. */
class TerminalSessionManager(private val context: Context)
