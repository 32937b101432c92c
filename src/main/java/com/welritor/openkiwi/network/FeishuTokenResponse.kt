/*
 * Holds a decoded JSON token reply; every field has a default, so absent keys decode as zero or
 * empty.
 */
package com.welritor.openkiwi.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FeishuTokenResponse(
    val code: Int = 0,
    val msg: String = "",
    @SerialName("tenant_access_token")
    val tenantAccessToken: String = "",
)
