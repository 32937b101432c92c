/*
 * Runs a screen task as a loop of at most 15 steps. Each step lists the screen nodes by index and
 * asks the model with the task, the actions done so far and that listing. It then performs the
 * action on the reply's last line and records it. Each step and the finish are emitted on a shared
 * flow for observers.
 */
package com.welritor.openkiwi.core.gui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext

/** Runs a task on the screen step by step through the accessibility service. */
object GuiAgent {
    data class StepUpdate(val step: Int, val thinking: String, val action: String, val done: Boolean = false)

    /**
     * Extra buffer slots let emit run ahead of slow collectors; with no collectors at all, updates
     * are dropped.
     */
    private val _stepUpdates = MutableSharedFlow<StepUpdate>(extraBufferCapacity = 64)
    val stepUpdates: SharedFlow<StepUpdate> = _stepUpdates

    const val MAX_STEPS = 15

    suspend fun run(service: GuiAccessibilityService, task: String, ask: suspend (String) -> Pair<String, String>): String =
        withContext(Dispatchers.IO) {
            val history = mutableListOf<String>()
            for (step in 1..MAX_STEPS) {
                val nodes = service.screenNodes()
                val screen = nodes.withIndex().joinToString("\n") { (i, n) ->
                    "[$i] " + (n.text ?: n.contentDescription ?: n.className?.toString()?.substringAfterLast('.') ?: "")
                }
                val (thinking, text) = ask(
                    "GUI task: $task\nDone so far: ${history.joinToString("; ").ifEmpty { "nothing" }}\nScreen:\n$screen\n" +
                        "Reply with one action on the last line: click N | type N TEXT | scroll N | scroll N back | back | done",
                )
                // Only the last line counts as the action, so the model may reason on earlier
                // lines.
                val action = text.trim().lines().last().trim()
                _stepUpdates.emit(StepUpdate(step, thinking, action))
                if (action.lowercase() == "done") {
                    _stepUpdates.emit(StepUpdate(step, "", action, done = true))
                    return@withContext "任务完成，共 $step 步：${history.joinToString("; ")}"
                }
                // A failed action stays in the history with a mark, so the next prompt shows it
                // failed.
                history += if (service.perform(nodes, action)) action else "$action (failed)"
            }
            _stepUpdates.emit(StepUpdate(MAX_STEPS, "", "", done = true))
            "已达到 $MAX_STEPS 步上限，任务未完成：${history.joinToString("; ")}"
        }
}
