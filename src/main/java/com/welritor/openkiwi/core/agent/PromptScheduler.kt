/*
 * Runs due scheduled prompts. run polls every 30 seconds, and runDue runs each prompt the DAO
 * returns for that time through the agent, in the prompt's own session. It then emits the last
 * assistant reply, or an error text, as a proactive message. Cancellation is rethrown at both
 * levels, so cancelling the coroutine ends the loop; any other failure skips only that round or
 * that prompt.
 */
package com.welritor.openkiwi.core.agent

import com.welritor.openkiwi.core.model.ChatRole
import com.welritor.openkiwi.data.local.dao.ScheduledPromptDao
import com.welritor.openkiwi.data.repository.ChatRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow

/** Runs the scheduled prompts that are due through the agent, each in its session, and posts the replies as proactive messages. */
class PromptScheduler(
    private val dao: ScheduledPromptDao,
    private val chatRepository: ChatRepository,
    private val agentEngine: AgentEngine,
    private val proactiveMessages: MutableSharedFlow<ProactiveMessage>,
) {
    suspend fun run() {
        while (true) {
            try {
                runDue(System.currentTimeMillis())
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
            }
            delay(30_000)
        }
    }

    suspend fun runDue(now: Long) {
        for (p in dao.due(now)) {
            // The next run is saved before the prompt runs, so a prompt that fails still waits a
            // full interval. For example, 15 minutes at now=1000 gives a next run of 901000.
            dao.setNextRun(p.id, now + p.intervalMinutes * 60_000L)
            val reply = try {
                agentEngine.chat(p.sessionId, p.prompt).collect {}
                chatRepository.history(p.sessionId).lastOrNull { it.role == ChatRole.ASSISTANT }?.content.orEmpty()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                "出错：${e.message}"
            }
            proactiveMessages.emit(ProactiveMessage(p.sessionId, "定时", reply))
        }
    }
}
