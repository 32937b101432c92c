/*
 * Bundles app, user, audio and request sections into one serializable speech request.
 */
package com.welritor.openkiwi.network

import kotlinx.serialization.Serializable

@Serializable
data class VolcanoTTSRequest(
    val app: VolcanoApp,
    val user: VolcanoUser,
    val audio: VolcanoAudio,
    val request: VolcanoTTSPayload
)
