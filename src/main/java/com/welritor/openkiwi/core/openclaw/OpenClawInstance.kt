/*
 * Plain value record; label defaults to url, connectedAt and toolCount to zero.
 */
package com.welritor.openkiwi.core.openclaw

data class OpenClawInstance(
    val id: String,
    val url: String,
    val token: String? = null,
    val label: String = url,
    val connectedAt: Long = 0,
    val toolCount: Int = 0,
    val error: String? = null
)
