package com.welritor.openkiwi.core.device

import android.content.Context

/** An attached USB device. */
data class USBDeviceInfo(
    val name: String,
    val vendorId: Int,
    val productId: Int,
    val hasPermission: Boolean,
)

/** A device on the local network, found or added by hand. */
data class DiscoveredDevice(
    val name: String,
    val host: String,
    val port: Int,
    val type: String = "",
)

/** Lists the attached USB devices and asks for their permission. */
class UsbHostManager(private val context: Context)

/** Finds devices on the local network and keeps the ones added by hand. */
class DeviceDiscovery(private val context: Context)

/** The WebSocket server that a companion program on a computer connects to. */
class CompanionServer(private val context: Context)
