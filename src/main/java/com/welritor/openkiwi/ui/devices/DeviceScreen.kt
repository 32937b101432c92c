package com.welritor.openkiwi.ui.devices

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.welritor.openkiwi.core.device.CompanionServer
import com.welritor.openkiwi.core.device.DeviceDiscovery
import com.welritor.openkiwi.core.device.DiscoveredDevice
import com.welritor.openkiwi.core.device.USBDeviceInfo
import com.welritor.openkiwi.core.device.UsbHostManager

private const val DEVICES_ISSUE = "Devices: USB devices, devices on the network, manual devices, the companion server"

/** USB devices and devices on the network. */
class DeviceViewModel(
    private val deviceDiscovery: DeviceDiscovery,
    private val usbHostManager: UsbHostManager,
) : ViewModel() {
    fun addManualDevice(name: String, host: String, port: Int): Unit = TODO(DEVICES_ISSUE)

    class Factory(
        private val deviceDiscovery: DeviceDiscovery,
        private val usbHostManager: UsbHostManager,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = DeviceViewModel(deviceDiscovery, usbHostManager) as T
    }
}

@Composable
fun DeviceScreen(vm: DeviceViewModel, onBack: () -> Unit, companionServer: CompanionServer) {
    TODO(DEVICES_ISSUE)
}

@Composable
fun DeviceSummary(device: DiscoveredDevice) {
    TODO(DEVICES_ISSUE)
}

@Composable
fun DeviceBadge(device: USBDeviceInfo) {
    TODO(DEVICES_ISSUE)
}
