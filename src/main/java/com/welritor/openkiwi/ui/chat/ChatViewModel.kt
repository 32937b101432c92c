package com.welritor.openkiwi.ui.chat

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welritor.openkiwi.data.repository.ChatRepository
import com.welritor.openkiwi.di.AppContainer
import com.welritor.openkiwi.ui.components.MessageUiModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlin.jvm.internal.Ref

/** Parses the JSON that the chat reads from the agent's stream. */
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
)

/** The chat: sessions, their messages and the agent's replies. */
class ChatViewModel(
    val appContext: Context,
    val chatRepository: ChatRepository,
) : ViewModel() {
    @Suppress("PropertyName")
    val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState
    val sessions = chatRepository.sessions.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private var messagesJob: Job? = null

    fun sendMessage(text: String): Unit = TODO("Chat: send a message and see the agent's reply stream in, per session")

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

    suspend fun uriToBase64(context: Context, uri: Uri): String? = TODO("GUI agent, voice, attachments and artifacts")

    suspend fun uriToVideoBase64(context: Context, uri: Uri): String? = TODO("GUI agent, voice, attachments and artifacts")

    class Factory(private val appContext: Context, private val container: AppContainer) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ChatViewModel(appContext, container.chatRepository) as T
    }
}

/** The text of an attached file. */
fun readFileContent(context: Context, uri: Uri): String = TODO("GUI agent, voice, attachments and artifacts")

/** The original name of an attached file. */
fun getFileName(context: Context, uri: Uri): String = TODO("GUI agent, voice, attachments and artifacts")
