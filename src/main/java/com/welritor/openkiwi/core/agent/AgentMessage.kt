/*
 * A typed payload from one agent id to another, timestamped at creation by default.
 */
package com.welritor.openkiwi.core.agent

data class AgentMessage(
    val fromAgentId: String,
    val toAgentId: String,
    val type: MessageType,
    val payload: String,
    val timestamp: Long = System.currentTimeMillis()
)
