package com.welritor.openkiwi.core.agent

/** Intermediate accumulator for a single tool call's partial fields (id, name, arguments). */
data class Acc(var id: String, var name: String, val args: StringBuilder = StringBuilder())
