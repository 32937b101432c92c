/*
 * Records every posted notification as a note row, then runs up to three optional steps, each
 * gated by a preference. The first asks a model for a one-sentence summary stored on the note. The
 * second replies with a fixed template through the notification's first action that takes remote
 * input. The third forwards the text as an assistant message into a chat session and emits a
 * proactive message. Each notification is handled in its own IO coroutine, and dependencies are
 * read from the app container.
 */
package com.welritor.openkiwi.core.notification

import android.app.Notification
import android.app.RemoteInput
import android.content.Intent
import android.os.Bundle
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.welritor.openkiwi.OpenKiwiApp
import com.welritor.openkiwi.core.agent.ProactiveMessage
import com.welritor.openkiwi.core.model.ChatMessage
import com.welritor.openkiwi.core.model.ChatRole
import com.welritor.openkiwi.core.model.ModelConfig
import com.welritor.openkiwi.data.local.entity.NoteEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Turns each posted notification into a pending note, then summarises, answers or forwards it as the settings say. */
class NoteListenerService : NotificationListenerService() {
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        scope.launch { handle(sbn) }
    }

    private suspend fun handle(sbn: StatusBarNotification) {
        val container = OpenKiwiApp.getInstance().container
        val prefs = container.userPreferences
        val extras = sbn.notification.extras
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString().orEmpty()
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString().orEmpty()
        val app = runCatching {
            packageManager.getApplicationLabel(packageManager.getApplicationInfo(sbn.packageName, 0)).toString()
        }.getOrDefault(sbn.packageName)
        val dao = container.database.noteDao()
        // The returned row id is what setSummary later updates.
        val id = dao.insert(NoteEntity(packageName = sbn.packageName, appName = app, title = title, text = text, postedAt = sbn.postTime))

        if (prefs.notificationProcessing.first()) {
            // A blank model id, or an id with no saved config, falls back to the default config.
            val config = prefs.notificationModelId.first().takeIf { it.isNotBlank() }?.let { container.modelManager.getConfig(it) }
                ?: container.modelManager.getDefaultConfig()
            // Without any config no summary is made; a failed model call is swallowed and the note
            // keeps no summary.
            if (config != null) runCatching { dao.setSummary(id, summarise(config, "$app：$title\n$text")) }
        }
        val template = prefs.notifAutoReplyTemplate.first()
        // Comma-separated and trimmed, e.g. "a.b, c.d" gives ["a.b", "c.d"].
        val packages = prefs.notifAutoReplyPackages.first().split(',').map { it.trim() }
        if (prefs.notifAutoReply.first() && template.isNotBlank() && sbn.packageName in packages) {
            sbn.notification.actions?.firstOrNull { !it.remoteInputs.isNullOrEmpty() }?.let { action ->
                val intent = Intent()
                val results = Bundle()
                // The same template is put under every remote input's result key.
                action.remoteInputs.forEach { results.putCharSequence(it.resultKey, template) }
                RemoteInput.addResultsToIntent(action.remoteInputs, intent, results)
                runCatching { action.actionIntent.send(applicationContext, 0, intent) }
            }
        }
        if (prefs.notifAutoForward.first()) {
            val chat = container.chatRepository
            // Uses the first session listed, or creates one when there are none.
            val sessionId = chat.sessions.first().firstOrNull()?.id ?: chat.createSession().id
            val content = "[通知] $app：$title\n$text"
            chat.saveMessage(sessionId, ChatMessage(role = ChatRole.ASSISTANT, content = content))
            container.proactiveMessages.emit(ProactiveMessage(sessionId, app, content))
        }
    }

    /**
     * The summary is the trimmed second element of the pair that ask returns.
     */
    private suspend fun summarise(config: ModelConfig, text: String): String =
        OpenKiwiApp.getInstance().container.agentEngine.ask("", text, config, "用一句话概括这条通知的要点。").second.trim()
}
