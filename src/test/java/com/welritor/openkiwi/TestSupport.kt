/*
 * Shared helpers for the Robolectric and Compose tests. It provides the LLM and Feishu stub
 * servers, started lazily, and the app's dependency container. It also provides Compose actions
 * that wait for text, open drawer entries and send a chat turn. USB devices, USB permission grants
 * and NSD service discovery are faked through Robolectric shadows. useStubModel registers a
 * default model config that points at the LLM stub, so agent turns in tests are answered by that
 * stub. Companion is a WebSocket client: onMessage decodes incoming messages into a queue, and
 * chat sends a message and blocks on that queue for the reply.
 */
package com.welritor.openkiwi

import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.welritor.openkiwi.core.device.UsbHostManager
import com.welritor.openkiwi.core.model.ModelConfig
import com.welritor.openkiwi.di.AppContainer
import com.welritor.openkiwi.network.WsMessage
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.URI
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import stubs.FeishuStubServer
import stubs.LlmStubServer

/**
 * Started on first access and then shared by every test in the same JVM, so baseUrl and the
 * recorded requests always come from this one instance.
 */
val llmStub: LlmStubServer by lazy { LlmStubServer().start() }

val feishuStub: FeishuStubServer by lazy { FeishuStubServer().start() }

/**
 * This is a getter and not a stored value, so each access reaches the container of whatever
 * application instance is current.
 */
val container: AppContainer get() = OpenKiwiApp.getInstance().container

/** Waits until a node's text holds [text], or with [shown] false, until none does. */
fun AndroidComposeTestRule<*, *>.waitFor(text: String, shown: Boolean = true) = waitUntil(15_000) {
    // Matching is by substring, so part of a streamed reply already counts. With shown false the
    // wait ends once no node contains the text. Either way the wait fails after 15 seconds.
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == shown
}

/** Opens the drawer and the entry with [text]. */
fun AndroidComposeTestRule<*, *>.openDrawerEntry(text: String) {
    onNodeWithContentDescription("菜单").performClick()
    onNodeWithText(text).performScrollTo().performClick()
}

/** Sends [text] in the chat and waits for [reply] and for the turn to end. */
fun AndroidComposeTestRule<*, *>.send(text: String, reply: String) {
    onNode(hasSetTextAction()).performTextInput(text)
    onNodeWithContentDescription("发送").performClick()
    waitFor(reply)
    // The reply text can show up before the turn is over. The wait for a node with the 发送
    // description to exist again is what marks the end of the turn here.
    waitUntil(15_000) { onAllNodesWithContentDescription("发送").fetchSemanticsNodes().isNotEmpty() }
}

/**
 * Builds a config with isDefault set, an empty apiKey and the stub's base URL, with the id "stub-"
 * followed by the provider. It is returned so that tests can copy it into changed variants and
 * pass those to updateConfig.
 */
fun useStubModel(provider: String = ModelConfig.PROVIDER_OPENAI, maxToolIterations: Int = 10): ModelConfig = runBlocking {
    val config = ModelConfig(
        id = "stub-$provider", name = "stub $provider", apiBaseUrl = llmStub.baseUrl, apiKey = "",
        modelName = "stub-model", providerType = provider, maxToolIterations = maxToolIterations, isDefault = true,
    )
    container.modelManager.addConfig(config)
    config
}

private val app get() = OpenKiwiApp.getInstance()
/**
 * Robolectric shadow of the app's UsbManager. The attached devices and their permission flags both
 * live in it.
 */
private val usbManager get() = shadowOf(app.getSystemService(UsbManager::class.java))

/**
 * Builds a device with the given name and IDs and registers it with the permission flag false, so
 * it first appears as not yet permitted.
 */
fun attachUsbDevice(name: String, vendorId: Int, productId: Int): UsbDevice =
    UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, null, null, "1.0", emptyArray(), null, false, false, false, false, false)
        .build(IUsbSerialReader.Default())
        .also { usbManager.addOrUpdateUsbDevice(it, false) }

/**
 * The device is flagged as permitted before ACTION_USB_PERMISSION is broadcast to this package.
 * Anything that reacts to the broadcast therefore already finds the permission in the shadow.
 */
fun grantUsbPermission(device: UsbDevice) {
    usbManager.addOrUpdateUsbDevice(device, true)
    app.sendBroadcast(Intent(UsbHostManager.ACTION_USB_PERMISSION).setPackage(app.packageName))
}

/**
 * Fakes NSD discovery in two steps. First every discovery listener registered for [type] is called
 * with the bare service info. Then every resolve listener for that same info object is called with
 * host and port filled in. The !! calls assume the shadow already holds listeners, so the app must
 * have started discovery for [type] before this runs.
 */
fun findService(name: String, type: String, host: InetAddress, port: Int) {
    val nsd = shadowOf(app.getSystemService(NsdManager::class.java))
    val info = NsdServiceInfo().apply { serviceName = name; serviceType = type }
    nsd.getDiscoveryListeners(type)!!.forEach { it.onServiceFound(info) }
    nsd.getResolveListeners(info)!!.forEach { it.onServiceResolved(info.apply { this.host = host; this.port = port }) }
}

class Companion(url: String) : WebSocketClient(URI(url)) {
    /**
     * Filled from the socket's thread in arrival order. chat takes one message per call, so each
     * request is expected to produce exactly one answer.
     */
    private val answers = LinkedBlockingQueue<WsMessage>()
    override fun onOpen(handshake: ServerHandshake) {}
    override fun onMessage(message: String) { answers += Json.decodeFromString<WsMessage>(message) }
    override fun onClose(code: Int, reason: String?, remote: Boolean) {}
    override fun onError(ex: Exception) {}

    fun chat(content: String, sessionId: String = ""): WsMessage {
        send(Json.encodeToString(WsMessage("chat", content, sessionId)))
        // Waits up to 30 seconds for the next queued message and fails the test with "no answer"
        // when none comes.
        return answers.poll(30, TimeUnit.SECONDS) ?: error("no answer")
    }
}
