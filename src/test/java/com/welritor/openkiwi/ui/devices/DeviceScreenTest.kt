/*
 * UI tests of the devices screen. A USB device is attached through the shadow UsbManager, both
 * before and after its permission grant. An SSH service is found through faked NSD discovery, and
 * another device is added by hand. The companion WebSocket server is checked chatting with the
 * agent. openDevices opens the 设备 drawer entry, and later steps need that screen to be open.
 */
package com.welritor.openkiwi.ui.devices

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.welritor.openkiwi.Companion
import com.welritor.openkiwi.MainActivity
import com.welritor.openkiwi.attachUsbDevice
import com.welritor.openkiwi.container
import com.welritor.openkiwi.core.device.CompanionServer
import com.welritor.openkiwi.core.device.DeviceDiscovery
import com.welritor.openkiwi.core.device.DiscoveredDevice
import com.welritor.openkiwi.findService
import com.welritor.openkiwi.grantUsbPermission
import com.welritor.openkiwi.network.WsMessage
import com.welritor.openkiwi.useStubModel
import com.welritor.openkiwi.waitFor
import java.net.InetAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun openDevices() {
        rule.onNodeWithContentDescription("菜单").performClick()
        rule.onNodeWithText("设备").performClick()
    }

    @Test
    fun devicesShowAndOneIsAddedByHand() {
        val usb = attachUsbDevice("/dev/bus/usb/001/002", 0x1a2b, 0xc3)
        openDevices()
        // The vendor and product IDs are expected in hex exactly as passed, 0x1a2b and 0xc3.
        rule.waitFor("VID=0x1a2b PID=0xc3")
        rule.onNodeWithText("未授权").assertExists()
        rule.onNodeWithText("/dev/bus/usb/001/002").performClick()
        // Before the grant the device shows 未授权. After grantUsbPermission the label must change to
        // 已授权.
        grantUsbPermission(usb)
        rule.waitFor("已授权")

        // Hands the discovery and resolve listeners a service on loopback port 2222. The devices
        // list must then show that host and port.
        findService("nas", "_ssh._tcp.", InetAddress.getLoopbackAddress(), 2222)
        rule.waitFor("${InetAddress.getLoopbackAddress().hostAddress}:2222")

        rule.onNodeWithContentDescription("添加设备").performClick()
        rule.onNodeWithText("名称").performTextInput("pi")
        rule.onNodeWithText("地址").performTextInput("  ")
        // An address made only of spaces keeps Add disabled.
        rule.onNodeWithText("Add").assertIsNotEnabled()
        // Text input appends, so the field now holds the spaces followed by pi.local. The stored
        // device is expected as plain pi.local.
        rule.onNodeWithText("地址").performTextInput("pi.local")
        // A port of "ssh" still lets Add be enabled, and the device is saved on port 22.
        rule.onNodeWithText("端口").performTextInput("ssh")
        rule.onNodeWithText("Add").assertIsEnabled().performClick()
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("pi.local:22"))
        // A fresh DeviceDiscovery reads back only the manual entry, so the USB and NSD devices are
        // not part of this list.
        assertEquals(listOf(DiscoveredDevice("pi", "pi.local", 22, "manual")), DeviceDiscovery(rule.activity).devices.value)
    }

    @Test
    fun companionChatsThroughTheAgent() {
        // Set before the server is started. The actual address is read back from
        // companionServer.address afterwards.
        System.setProperty(CompanionServer.PORT_PROPERTY, "0")
        openDevices()
        rule.onNodeWithText("启动服务").performClick()
        rule.waitFor("运行中: ws://")
        val companion = Companion(container.companionServer.address.value!!).apply { connectBlocking() }
        rule.waitFor("已连接的客户端: 1")

        assertEquals("error", companion.chat("hi").type) // no model yet
        useStubModel()
        // The reply echoes the 15-character message and carries a session id that is newly
        // created.
        val reply = companion.chat("hello companion")
        assertEquals(WsMessage("reply", "You said: \"hello companion\" (15 characters).", reply.sessionId), reply)
        // Passing that id back continues the same session. An unknown id gets a different session
        // instead of an error.
        assertEquals(reply.sessionId, companion.chat("again", reply.sessionId).sessionId)
        assertNotEquals(reply.sessionId, companion.chat("elsewhere", "no-such-session").sessionId)

        // Stopping must return the status to 未运行.
        rule.onNodeWithText("停止服务").performClick()
        rule.waitFor("未运行")
    }
}
