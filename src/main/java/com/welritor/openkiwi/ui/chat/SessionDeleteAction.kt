/*
 * Binds one session to a delete callback, so invoking it passes that session's id onward.
 */
package com.welritor.openkiwi.ui.chat

import com.welritor.openkiwi.data.local.entity.SessionEntity

internal class SessionDeleteAction(
    private val onDeleteSession: (String) -> Unit,
    private val session: SessionEntity,
) : () -> Unit {
    override fun invoke() = onDeleteSession(session.id)
}
