/*
 * Exercises tools the agent can call through the LLM stub. These are custom tools defined as JSON
 * files in the workspace tools folder, MCP servers over HTTP and over a child process, and web
 * search. It also covers confirmation of dangerous operations and dynamic tool retrieval. reply
 * runs a full turn in a new session and joins every chunk, so assertions see tool markers and text
 * together. Several checks read llmStub.requests to inspect which tools were offered to the model.
 */
package com.welritor.openkiwi.core.tool

import com.welritor.openkiwi.container
import com.welritor.openkiwi.core.mcp.McpServerConfig
import com.welritor.openkiwi.core.mcp.ConnectionStatus
import com.welritor.openkiwi.llmStub
import com.welritor.openkiwi.useStubModel
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.McpStub
import stubs.WebSearchStub
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class AgentToolsTest {
    private fun reply(text: String) = runBlocking {
        container.agentEngine.chat(container.chatRepository.createSession().id, text).toList().joinToString("")
    }

    /**
     * The command's {who} placeholder is filled from the call's who argument. For example, a who
     * of "it's me" yields "hello it's me".
     */
    private fun writeCustomTool(name: String, enabled: Boolean) {
        File(container.agentWorkspace.root, "tools").apply { mkdirs() }.resolve("$name.json").writeText(
            """{"name":"$name","description":"greets","parameters":["who"],"command":"echo hello {who}","enabled":$enabled}""",
        )
    }

    @Test
    fun customMcpAndWebSearchToolsReachTheReply() = runBlocking {
        useStubModel()
        // Confirmation is off so the shell-backed custom tool runs without waiting. Dynamic
        // retrieval is off so the message's wording does not narrow the offered tools.
        container.userPreferences.setConfirmDangerousOps(false)
        container.userPreferences.setDynamicToolRetrieval(false)
        writeCustomTool("greet_off", enabled = false)
        val session = container.chatRepository.createSession().id
        val tool = """{\"name\":\"greet\",\"parameters\":[\"who\"],\"command\":\"echo hello {who}\"}"""
        // greet is created through the workspace tool itself, using escaped JSON as the file
        // content. It is then callable in the very next turn.
        container.agentEngine.chat(session, "call tool workspace {\"action\":\"write\",\"name\":\"tools/greet.json\",\"content\":\"$tool\"}").toList()
        assertTrue(container.agentWorkspace.names().contains("tools/greet.json"))
        assertTrue(reply("call tool greet {\"who\":\"it's me\"}").contains("Tool greet returned: \"hello it's me"))
        // A tool file with enabled false is treated as if it did not exist.
        assertTrue(reply("call tool greet_off {\"who\":\"x\"}").contains("The tool greet_off is not available"))

        container.mcpManager.connectServer(McpServerConfig("m", "calc", url = McpStub.startHttp()))
        // Blocks until the server state reaches CONNECTED, so that its add_numbers tool is
        // available for the next turn.
        container.mcpManager.serverStates.first { it["m"]?.status == ConnectionStatus.CONNECTED }
        assertTrue(reply("call tool add_numbers {\"a\":\"2\",\"b\":\"40\"}").contains("Tool add_numbers returned: \"42\""))

        container.userPreferences.setWebSearchUrl(WebSearchStub.start())
        // With webSearchExclusive set, the request's tools list begins with web_search and no
        // longer contains save_memory.
        useStubModel().let { container.modelManager.updateConfig(it.copy(includeWebSearchTool = true, webSearchExclusive = true)) }
        assertTrue(reply("call tool web_search {\"query\":\"flightless bird\"}").contains("Kiwi bird — https://example.org/kiwi-bird"))
        assertTrue(llmStub.requests.last().contains("\"tools\":[{\"type\":\"function\",\"function\":{\"name\":\"web_search\""))
        assertFalse(llmStub.requests.last().contains("save_memory"))
    }

    @Test
    fun dangerousToolWaitsForTheUserAndDynamicRetrievalNarrowsTheOffer() = runBlocking {
        useStubModel()
        container.userPreferences.setConfirmDangerousOps(true)
        writeCustomTool("greet", enabled = true)
        // The turn suspends until the user answers. pendingConfirmation emits a non-null request
        // at that point, and answer(false) refuses it, which puts the refusal text naming greet
        // into the reply.
        val turn = async { reply("call tool greet {\"who\":\"x\"}") }
        container.agentEngine.pendingConfirmation.filterNotNull().first().answer(false)
        assertTrue(turn.await().contains("用户拒绝执行 greet"))

        container.userPreferences.setDynamicToolRetrieval(true)
        // With retrieval on, a message about memory is expected to offer search_memory but not
        // greet.
        reply("please search memory about tea")
        val offered = llmStub.requests.last()
        assertTrue(offered.contains("\"search_memory\""))
        assertFalse(offered.contains("\"greet\""))
    }

    @Test
    fun mcpOverACommandAndAServerThatDoesNotAnswer() = runBlocking {
        val java = File(System.getProperty("java.home"), "bin/java").path
        // Runs McpStub in a child JVM on the test classpath, talking MCP over the STDIO transport.
        // Three tools are expected once it is connected.
        val command = "$java -cp '${System.getProperty("java.class.path")}' stubs.McpStub"
        container.mcpManager.connectServer(McpServerConfig("s", "stdio", com.welritor.openkiwi.core.mcp.TransportType.STDIO, command = command))
        assertEquals(3, container.mcpManager.serverStates.first { it["s"]?.status == ConnectionStatus.CONNECTED }["s"]!!.toolCount)
        // Binding port 0 and closing the socket at once leaves a local port with no listener.
        // Connecting to it must end in ERROR with a non-blank message.
        val closedPort = ServerSocket(0).use { it.localPort }
        container.mcpManager.connectServer(McpServerConfig("dead", "dead", url = "http://localhost:$closedPort/mcp"))
        val state = container.mcpManager.serverStates.first { it["dead"]?.status == ConnectionStatus.ERROR }["dead"]!!
        assertTrue(state.error!!.isNotBlank())
        container.mcpManager.disconnectServer("s")
    }
}
