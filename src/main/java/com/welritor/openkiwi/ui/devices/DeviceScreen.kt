package com.welritor.openkiwi.ui.devices

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.welritor.openkiwi.core.device.CompanionServer
import com.welritor.openkiwi.core.device.DeviceDiscovery
import com.welritor.openkiwi.core.device.DiscoveredDevice
import com.welritor.openkiwi.core.device.USBDeviceInfo
import com.welritor.openkiwi.core.device.UsbHostManager
import com.welritor.openkiwi.ui.components.BackTopBar

/** USB devices and devices on the network; looks for network devices while the screen is open. */
class DeviceViewModel(
    private val deviceDiscovery: DeviceDiscovery,
    private val usbHostManager: UsbHostManager,
) : ViewModel() {
    val usbDevices = usbHostManager.devices
    val devices = deviceDiscovery.devices

    init {
        usbHostManager.refresh()
        deviceDiscovery.start()
    }

    fun requestUsbPermission(name: String) = usbHostManager.requestPermission(name)

    fun addManualDevice(name: String, host: String, port: Int): Unit =
        deviceDiscovery.addManual(name.trim(), host.trim(), port)

    override fun onCleared() = deviceDiscovery.stop()

    class Factory(
        private val deviceDiscovery: DeviceDiscovery,
        private val usbHostManager: UsbHostManager,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = DeviceViewModel(deviceDiscovery, usbHostManager) as T
    }
}

/** The companion server, the USB devices (a tap asks for permission) and the network devices. */
@Composable
fun DeviceScreen(vm: DeviceViewModel, onBack: () -> Unit, companionServer: CompanionServer) {
    val usb by vm.usbDevices.collectAsState()
    val devices by vm.devices.collectAsState()
    val address by companionServer.address.collectAsState()
    val clients by companionServer.clients.collectAsState()
    val error by companionServer.error.collectAsState()
    val showAddDialog = remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            BackTopBar("设备", onBack) {
                IconButton(onClick = { showAddDialog.value = true }) { Icon(Icons.Default.Add, contentDescription = "添加设备") }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                Column {
                    Text("伴侣服务", style = MaterialTheme.typography.titleSmall)
                    Text(address?.let { "运行中: $it" } ?: "未运行")
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    Button(onClick = { if (address == null) companionServer.start() else companionServer.stop() }) {
                        Text(if (address == null) "启动服务" else "停止服务")
                    }
                    Text("已连接的客户端: ${clients.size}")
                    clients.forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
                }
            }
            item { Text("USB 设备", style = MaterialTheme.typography.titleSmall) }
            if (usb.isEmpty()) item { Text("没有连接的 USB 设备") }
            items(
                usb.size,
                UsbItemKeyAt({ (it as USBDeviceInfo).name }, usb),
                UsbItemContentTypeAt(UsbNullContentType, usb),
            ) { index ->
                Box(Modifier.fillMaxWidth().clickable { vm.requestUsbPermission(usb[index].name) }) {
                    DeviceInfoCardItem(usb)(this@items, index)
                }
            }
            item { Text("网络设备", style = MaterialTheme.typography.titleSmall) }
            if (devices.isEmpty()) item { Text("没有发现设备") }
            items(devices.size, ItemKeyAt({ it.toString() }, devices), ItemContentTypeAt(NullContentType, devices)) { index ->
                with(DeviceItemContent(devices)) { invoke(index) }
            }
        }
    }
    if (showAddDialog.value) AddDeviceDialog(vm, showAddDialog)
}

@Composable
private fun AddDeviceDialog(vm: DeviceViewModel, showAddDialog: MutableState<Boolean>) {
    val name = remember { mutableStateOf("") }
    val host = remember { mutableStateOf("") }
    val port = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = { showAddDialog.value = false },
        title = { Text("添加设备") },
        text = {
            Column {
                OutlinedTextField(name.value, { name.value = it }, label = { Text("名称") }, singleLine = true)
                OutlinedTextField(host.value, { host.value = it }, label = { Text("地址") }, singleLine = true)
                OutlinedTextField(port.value, { port.value = it }, label = { Text("端口") }, placeholder = { Text("22") }, singleLine = true)
            }
        },
        confirmButton = { AddDeviceButton(vm, name, host, port, showAddDialog)() },
        dismissButton = { TextButton(onClick = { showAddDialog.value = false }) { Text("取消") } },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    )
}

/** Name, address and kind of a network device. */
@Composable
fun DeviceSummary(device: DiscoveredDevice) {
    Column(Modifier.fillMaxWidth().padding(12.dp)) {
        Text(device.name, style = MaterialTheme.typography.titleMedium)
        Text(
            "${device.host}:${device.port}",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f),
            style = MaterialTheme.typography.bodySmall,
        )
        Text(if (device.type == DeviceDiscovery.MANUAL_TYPE) "手动添加" else device.type, style = MaterialTheme.typography.labelSmall)
    }
}

/** Whether the app may use the USB device. */
@Composable
fun DeviceBadge(device: USBDeviceInfo) {
    Text(
        if (device.hasPermission) "已授权" else "未授权",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = if (device.hasPermission) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.labelSmall,
    )
}
