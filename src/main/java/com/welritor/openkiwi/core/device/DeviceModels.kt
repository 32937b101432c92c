package com.welritor.openkiwi.core.device

import kotlinx.serialization.Serializable

/** An attached USB device; [name] is Android's device name (e.g. /dev/bus/usb/001/002). */
data class USBDeviceInfo(
    val name: String,
    val vendorId: Int,
    val productId: Int,
    val hasPermission: Boolean,
)

/** A device on the local network, found (type is the service type) or added by hand. */
@Serializable
data class DiscoveredDevice(
    val name: String,
    val host: String,
    val port: Int,
    val type: String = "",
)
