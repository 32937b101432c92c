/*
 * Decoded speech reply; its defaults let absent code, message or data keys still decode.
 */
package com.welritor.openkiwi.network

import kotlinx.serialization.Serializable

@Serializable
data class VolcanoTTSResponse(
    val code: Int = 0,
    val message: String = "",
    val data: String? = null
)
