/*
 * Keeps a name-sorted list of attached USB devices and whether the app holds permission for each.
 * A receiver registered at construction listens for attach, detach and the app's own permission
 * action, and calls refresh on each. refresh rebuilds the whole list from UsbManager. The list
 * stays empty until refresh is first called or one of those broadcasts arrives.
 */
package com.welritor.openkiwi.core.device

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Build
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Lists the attached USB devices and asks for their permission. The list is read again when a device comes, goes or is granted. */
class UsbHostManager(private val context: Context) {
    private val usbManager = context.getSystemService(UsbManager::class.java)!!
    private val _devices = MutableStateFlow<List<USBDeviceInfo>>(emptyList())
    val devices: StateFlow<List<USBDeviceInfo>> = _devices

    init {
        val filter = IntentFilter(ACTION_USB_PERMISSION).apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = refresh()
        }
        // From API 33 a runtime receiver must say whether it is exported; this one is registered
        // as not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    fun refresh() {
        _devices.value = usbManager.deviceList.values
            .map { USBDeviceInfo(it.deviceName, it.vendorId, it.productId, usbManager.hasPermission(it)) }
            .sortedBy { it.name }
    }

    fun requestPermission(name: String) {
        val device = usbManager.deviceList[name] ?: return
        // The intent is restricted to this package, and it is mutable because the system fills in
        // the device and the grant result before broadcasting it back.
        val intent = Intent(ACTION_USB_PERMISSION).setPackage(context.packageName)
        usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE))
    }

    companion object {
        const val ACTION_USB_PERMISSION = "com.welritor.openkiwi.USB_PERMISSION"
    }
}
