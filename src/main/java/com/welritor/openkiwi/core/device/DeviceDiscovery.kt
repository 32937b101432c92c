/*
 * Keeps one list of network devices: those found by DNS-SD browsing and resolved to a host and
 * port, plus those added by hand. The hand-added ones are saved to a JSON file and loaded at
 * construction. start registers one discovery listener per service type. Found services are
 * resolved and replace any entry with the same type and name, and lost services are removed. stop
 * unregisters every listener and leaves only the manual devices.
 */
package com.welritor.openkiwi.core.device

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.File

/** Finds devices on the local network through DNS-SD (the types in [SERVICE_TYPES]) and keeps the devices added by hand. */
class DeviceDiscovery(private val context: Context) {
    private val nsd = context.getSystemService(NsdManager::class.java)!!
    private val file = File(context.filesDir, "manual_devices.json")
    private val listeners = mutableListOf<NsdManager.DiscoveryListener>()
    /**
     * A missing or unreadable file yields an empty list.
     */
    private val _devices = MutableStateFlow(
        runCatching { Json.decodeFromString<List<DiscoveredDevice>>(file.readText()) }.getOrDefault(emptyList()),
    )

    val devices: StateFlow<List<DiscoveredDevice>> = _devices

    fun start() {
        // A non-empty listener list means discovery is running, so a second start does nothing
        // until stop clears the list.
        if (listeners.isNotEmpty()) return
        for (type in SERVICE_TYPES) {
            val listener = object : NsdManager.DiscoveryListener {
                override fun onServiceFound(info: NsdServiceInfo) = resolve(info, type)
                override fun onServiceLost(info: NsdServiceInfo) =
                    _devices.update { list -> list.filterNot { it.type == type && it.name == info.serviceName } }
                override fun onDiscoveryStarted(serviceType: String) {}
                override fun onDiscoveryStopped(serviceType: String) {}
                override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {}
                override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}
            }
            nsd.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, listener)
            listeners += listener
        }
    }

    fun stop() {
        listeners.forEach { runCatching { nsd.stopServiceDiscovery(it) } }
        listeners.clear()
        _devices.update { list -> list.filter { it.type == MANUAL_TYPE } }
    }

    @Suppress("DEPRECATION")
    private fun resolve(info: NsdServiceInfo, type: String) {
        nsd.resolveService(info, object : NsdManager.ResolveListener {
            override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {}
            override fun onServiceResolved(resolved: NsdServiceInfo) {
                // A resolved service without a host is dropped.
                val device = DiscoveredDevice(resolved.serviceName, resolved.host?.hostAddress ?: return, resolved.port, type)
                // The old entry with the same type and name is removed first, so a service that
                // resolves again keeps a single entry.
                _devices.update { list -> list.filterNot { it.type == type && it.name == device.name } + device }
            }
        })
    }

    fun addManual(name: String, host: String, port: Int) {
        val device = DiscoveredDevice(name, host, port, MANUAL_TYPE)
        // Exact duplicates are not added twice, but the same name with another host or port
        // becomes a second entry.
        _devices.update { if (device in it) it else it + device }
        // Only manual devices are written, so discovered devices never reach the file.
        file.writeText(Json.encodeToString(_devices.value.filter { it.type == MANUAL_TYPE }))
    }

    companion object {
        const val MANUAL_TYPE = "manual"
        val SERVICE_TYPES = listOf("_ssh._tcp.", "_http._tcp.")
    }
}
