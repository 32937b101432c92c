/*
 * Serializable user record whose uid falls back to a fixed default identifier.
 */
package com.welritor.openkiwi.network

import kotlinx.serialization.Serializable

@Serializable
data class VolcanoUser(
    val uid: String = "openkiwi_user"
)
