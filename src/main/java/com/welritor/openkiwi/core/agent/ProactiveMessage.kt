package com.welritor.openkiwi.core.agent

/** A message that arrives for a session without the user asking: a forwarded notification or a scheduled prompt. */
data class ProactiveMessage(
    val sessionId: String?,
    val sourceName: String,
    val content: String,
)

/** What an [AgentMessage] carries between agents. */
enum class MessageType { REQUEST, RESPONSE, NOTIFY }
