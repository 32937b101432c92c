package com.welritor.openkiwi.core.device

import com.welritor.openkiwi.core.agent.AgentEngine
import com.welritor.openkiwi.core.agent.THINKING_MARKER
import com.welritor.openkiwi.data.repository.ChatRepository
import com.welritor.openkiwi.network.WsMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface

/** The WebSocket server that a companion program on a computer connects to. Messages both ways are WsMessage JSON. */
class CompanionServer(private val agentEngine: AgentEngine, private val chatRepository: ChatRepository) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val json = Json { ignoreUnknownKeys = true }
    private var server: WebSocketServer? = null

    private val _address = MutableStateFlow<String?>(null)

    val address: StateFlow<String?> = _address
    private val _clients = MutableStateFlow<List<String>>(emptyList())

    val clients: StateFlow<List<String>> = _clients
    private val _error = MutableStateFlow<String?>(null)

    val error: StateFlow<String?> = _error

    @Synchronized
    fun start() {
        if (server != null) return
        _error.value = null
        server = object : WebSocketServer(InetSocketAddress(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT))) {
            override fun onStart() {
                _address.value = "ws://${lanAddress()}:$port"
            }

            override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
                // The remote address string begins with a slash, which is removed. The result is
                // stored as the connection's attachment so that onClose removes exactly the same
                // string from the list.
                val client = conn.remoteSocketAddress.toString().removePrefix("/")
                conn.setAttachment(client)
                _clients.update { it + client }
            }

            override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
                _clients.update { it - conn.getAttachment<String>() }
            }

            override fun onMessage(conn: WebSocket, message: String) {
                // The reply is built off the socket thread. runCatching drops send failures, for
                // example when the client has already closed.
                scope.launch { runCatching { conn.send(json.encodeToString(answer(message))) } }
            }

            override fun onError(conn: WebSocket?, ex: Exception) {
                // Errors tied to one connection are ignored. A null connection means the server
                // itself failed, for example because the port is taken, so the error is published
                // and the state is reset.
                if (conn != null) return
                _error.value = "启动失败: ${ex.message}"
                this@CompanionServer.stop()
            }
        }.apply {
            isReuseAddr = true
            start()
        }
    }

    @Synchronized
    fun stop() {
        val running = server ?: return
        server = null
        _address.value = null
        _clients.value = emptyList()
        // stop(1000) waits up to 1000 ms for connections to close, so it runs on the scope rather
        // than blocking the caller.
        scope.launch { running.stop(1000) }
    }

    private suspend fun answer(text: String): WsMessage {
        // Declared outside the try so that an error reply sent after parsing still carries the
        // session the client named, or the one just created.
        var sessionId = ""
        return try {
            val message = json.decodeFromString<WsMessage>(text)
            sessionId = message.sessionId
            if (message.type != "chat") return WsMessage("error", "未知的消息类型: ${message.type}", sessionId)
            // An unknown or empty session id gets a new session. Its id goes back in the reply so
            // the client can reuse it.
            if (chatRepository.sessions.first().none { it.id == sessionId }) {
                sessionId = chatRepository.createSession().id
            }
            // Thinking text and tool-call and tool-result markers are dropped. The remaining
            // streamed pieces are joined into one reply text.
            val reply = agentEngine.chat(sessionId, message.content)
                .filterNot { it.startsWith(THINKING_MARKER) || it.startsWith("[tool_call:") || it.startsWith("[tool_result:") }
                .toList()
            WsMessage("reply", reply.joinToString(""), sessionId)
        } catch (e: Exception) {
            WsMessage("error", e.message ?: e.toString(), sessionId)
        }
    }

    /**
     * Takes the first non-loopback IPv4 address over all interfaces, in enumeration order, and
     * falls back to the loopback address when there is none.
     */
    private fun lanAddress(): String =
        NetworkInterface.getNetworkInterfaces().asSequence()
            .flatMap { it.inetAddresses.asSequence() }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
            ?.hostAddress ?: InetAddress.getLoopbackAddress().hostAddress

    companion object {
        const val PORT_PROPERTY = "openkiwi.companion.port"
        const val DEFAULT_PORT = 8765
    }
}
