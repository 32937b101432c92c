package com.welritor.openkiwi.ui.chat

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welritor.openkiwi.core.agent.AgentEngine
import com.welritor.openkiwi.core.agent.ProactiveMessage
import com.welritor.openkiwi.core.agent.toolCallLine
import com.welritor.openkiwi.core.agent.toolResultLine
import com.welritor.openkiwi.data.repository.ChatRepository
import com.welritor.openkiwi.di.AppContainer
import com.welritor.openkiwi.ui.components.MessageUiModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlin.jvm.internal.Ref

internal val viewModelJson = Json { ignoreUnknownKeys = true }

/** The tool calls of a reply, as the chat shows them. */
typealias ToolCallInfo = ToolCallStatus

/** What the chat screen shows. */
data class ChatUiState(
    val currentSessionId: String? = null,
    val messages: List<MessageUiModel> = emptyList(),
    val isProcessing: Boolean = false,
    val content: String = "",
    val thinking: String = "",
    val toolCalls: List<ToolCallStatus> = emptyList(),
    val agentPhaseLabel: String = "",
    val iteration: Int = 0,
    val guiAgentLog: String = "",
    val waitingSeconds: Int = 0,
    val error: String? = null,
    val draft: String = "",
    val toolOutput: String = "",
    val attachment: Attachment? = null,
)

/** A picked attachment; [kind] is "image", "video" or "file". */
data class Attachment(val kind: String, val uri: Uri, val name: String)

/** The chat: sessions, their messages and the agent's replies. */
class ChatViewModel(
    val appContext: Context,
    val chatRepository: ChatRepository,
    private val agentEngine: AgentEngine,
    proactiveMessages: Flow<ProactiveMessage> = emptyFlow(),
    clipboardActions: Flow<Pair<String, String>> = emptyFlow(),
    sharedText: Flow<String> = emptyFlow(),
    processText: Flow<String> = emptyFlow(),
    voiceText: Flow<String> = emptyFlow(),
) : ViewModel() {
    @Suppress("PropertyName")
    val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState
    val sessions = chatRepository.sessions.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private var messagesJob: Job? = null
    private var replyJob: Job? = null

    private val callingRegex = Regex("^\\[tool_call:([^\\]]+)]")

    private val resultRegex = Regex("^\\[tool_result:(\\w+):")

    init {
        viewModelScope.launch { proactiveMessages.collect(ProactiveMessageCollector(this@ChatViewModel)) }
        viewModelScope.launch { clipboardActions.collect(ActionPromptCollector(this@ChatViewModel)) }
        viewModelScope.launch { sharedText.collect(SendNonBlankCollector(this@ChatViewModel)) }
        viewModelScope.launch { processText.collect(SendNonBlankProcessTextCollector(this@ChatViewModel)) }
        viewModelScope.launch { voiceText.collect(SendNonBlankVoiceTextCollector(this@ChatViewModel)) }
    }

    fun sendMessage(text: String) {
        val attachment = _uiState.value.attachment
        if ((text.isBlank() && attachment == null) || _uiState.value.isProcessing) return
        _uiState.value = _uiState.value.copy(
            isProcessing = true, draft = "", content = "", thinking = "", toolCalls = emptyList(),
            agentPhaseLabel = "", iteration = 0, guiAgentLog = "", waitingSeconds = 0, error = null, toolOutput = "",
            attachment = null,
        )
        replyJob = viewModelScope.launch {
            val turnStartMs = System.currentTimeMillis()
            val guiLog = StringBuilder()
            val guiProgress = launch(start = CoroutineStart.UNDISPATCHED) { collectGuiProgress(guiLog) }
            val sessionId = _uiState.value.currentSessionId ?: chatRepository.createSession().id.also { switchSession(it) }
            val ticker = launch {
                while (true) {
                    delay(1000)
                    _uiState.value = _uiState.value.copy(waitingSeconds = _uiState.value.waitingSeconds + 1)
                }
            }
            val collector = StreamCollector(
                callingRegex, resultRegex, StringBuilder(), this@ChatViewModel, Ref.IntRef(), Ref.IntRef(), this,
                mutableListOf(), StringBuilder(), Ref.BooleanRef(),
            )
            try {
                var message = text
                val media = when (attachment?.kind) {
                    "image" -> ImageBase64Task(this@ChatViewModel, attachment.uri)() ?: throw IllegalStateException("无法读取图片")
                    "video" -> VideoBase64Task(this@ChatViewModel, attachment.uri)()
                        ?.let { "data:${appContext.contentResolver.getType(attachment.uri) ?: "video/mp4"};base64,$it" }
                        ?: throw IllegalStateException("无法读取视频")
                    "file" -> null.also { message = "$text\n\n[文件 ${attachment.name}]\n${readFileContentOf(attachment.uri)}".trim() }
                    else -> null
                }
                agentEngine.chat(sessionId, message, media).collect { chunk ->
                    if (chunk.startsWith("[stream:")) {
                        _uiState.value = _uiState.value.copy(toolOutput = _uiState.value.toolOutput + chunk.substringAfter(']'))
                    } else {
                        collector.emit(chunk)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(error = e.message ?: e.toString())
            } finally {
                ticker.cancel()
                guiProgress.cancel()
                if (guiLog.isNotBlank()) withContext(NonCancellable) { appendGuiAgentLog(sessionId, guiLog.toString(), turnStartMs) }
                _uiState.value = _uiState.value.copy(
                    isProcessing = false, content = "", thinking = "", toolCalls = emptyList(), agentPhaseLabel = "", toolOutput = "",
                )
            }
        }
    }

    fun stopGeneration() {
        replyJob?.cancel()
    }

    fun updateDraft(text: String) {
        _uiState.value = _uiState.value.copy(draft = text)
    }

    fun attach(kind: String, uri: Uri?) {
        _uiState.value = _uiState.value.copy(attachment = uri?.let { Attachment(kind, it, resolveFileName(it)) })
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    fun retry(message: MessageUiModel) {
        val sessionId = _uiState.value.currentSessionId ?: return
        val turnId = message.turnId ?: return
        val question = _uiState.value.messages.firstOrNull { it.turnId == turnId && it.role == "USER" } ?: return
        viewModelScope.launch {
            chatRepository.deleteTurn(sessionId, turnId)
            sendMessage(question.content)
        }
    }

    fun branch(message: MessageUiModel) {
        val sessionId = _uiState.value.currentSessionId ?: return
        viewModelScope.launch { switchSession(chatRepository.branchSession(sessionId, message.id).id) }
    }

    fun setPhase(iteration: Ref.IntRef, label: String) {
        _uiState.value = _uiState.value.copy(agentPhaseLabel = label, iteration = iteration.element)
    }

    fun observeMessages(sessionId: String?) {
        messagesJob?.cancel()
        _uiState.value = _uiState.value.copy(messages = emptyList())
        if (sessionId == null) return
        messagesJob = viewModelScope.launch {
            chatRepository.observeMessages(sessionId).collect(ObserveMessagesCollector(this@ChatViewModel))
        }
    }

    fun switchSession(id: String) {
        _uiState.value = _uiState.value.copy(currentSessionId = id, error = null)
        observeMessages(id)
    }

    fun createNewSession() {
        viewModelScope.launch { switchSession(chatRepository.createSession().id) }
    }

    fun deleteSession(id: String) {
        viewModelScope.launch {
            chatRepository.deleteSession(id)
            if (_uiState.value.currentSessionId == id) {
                _uiState.value = _uiState.value.copy(currentSessionId = null)
                observeMessages(null)
            }
        }
    }

    suspend fun uriToBase64(context: Context, uri: Uri): String? = withContext(Dispatchers.IO) {
        runCatching { context.contentResolver.openInputStream(uri)?.use { Base64.encodeToString(it.readBytes(), Base64.NO_WRAP) } }.getOrNull()
    }

    suspend fun uriToVideoBase64(context: Context, uri: Uri): String? = uriToBase64(context, uri)

    class Factory(private val appContext: Context, private val container: AppContainer) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ChatViewModel(
                appContext, container.chatRepository, container.agentEngine, container.proactiveMessages, container.clipboardActions,
                container.sharedText.receiveAsFlow(), container.processText.receiveAsFlow(), container.voiceText.receiveAsFlow(),
            ) as T
    }
}

/** The text of an attached file. */
fun readFileContent(context: Context, uri: Uri): String =
    context.contentResolver.openInputStream(uri)?.use { it.readBytes().decodeToString() } ?: ""

/** The original name of an attached file. */
fun getFileName(context: Context, uri: Uri): String =
    runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment ?: "file"
