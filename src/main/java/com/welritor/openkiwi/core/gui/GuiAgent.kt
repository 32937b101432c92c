package com.welritor.openkiwi.core.gui

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Runs a task on the screen step by step through the accessibility service. */
object GuiAgent {
    /** One step of a running task; done marks its end. */
    data class StepUpdate(val step: Int, val thinking: String, val action: String, val done: Boolean = false)

    private val _stepUpdates = MutableSharedFlow<StepUpdate>(extraBufferCapacity = 64)
    val stepUpdates: SharedFlow<StepUpdate> = _stepUpdates
}
