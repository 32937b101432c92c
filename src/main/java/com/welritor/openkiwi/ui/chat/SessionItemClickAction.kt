/*
 * Binds one session to a click callback, so invoking it passes that session's id onward.
 */
package com.welritor.openkiwi.ui.chat

import com.welritor.openkiwi.data.local.entity.SessionEntity

internal class SessionItemClickAction(
    private val onSessionClick: (String) -> Unit,
    private val session: SessionEntity,
) : () -> Unit {
    override fun invoke() = onSessionClick(session.id)
}
