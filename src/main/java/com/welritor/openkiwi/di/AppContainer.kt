/*
 * Builds the app's services and shared streams once. Property initializers and the two `init`
 * blocks run from top to bottom, so each object may only use those declared above it. Tools go
 * into the registry in two rounds: memory and web search during construction, then the tools that
 * need the agent engine, the skills or the workspace in the final `init`, which also adds two
 * system-prompt sections. At the end, two coroutines on the IO dispatcher connect the enabled MCP
 * servers and start the prompt scheduler, and construction returns without waiting for them.
 */
package com.welritor.openkiwi.di

import android.content.Context
import androidx.room.Room
import com.welritor.openkiwi.core.agent.AgentEngine
import com.welritor.openkiwi.core.agent.ProactiveMessage
import com.welritor.openkiwi.core.agent.PromptScheduler
import com.welritor.openkiwi.core.canvas.CanvasContent
import com.welritor.openkiwi.core.canvas.CanvasTool
import com.welritor.openkiwi.core.device.CompanionServer
import com.welritor.openkiwi.core.device.DeviceDiscovery
import com.welritor.openkiwi.core.device.UsbHostManager
import com.welritor.openkiwi.core.gui.GuiAgentTool
import com.welritor.openkiwi.core.mcp.McpManager
import com.welritor.openkiwi.core.memory.MemoryManager
import com.welritor.openkiwi.core.memory.SaveMemoryTool
import com.welritor.openkiwi.core.memory.SearchMemoryTool
import com.welritor.openkiwi.core.model.ModelManager
import com.welritor.openkiwi.core.model.TokenTracker
import com.welritor.openkiwi.core.openclaw.OpenClawSkillRegistry
import com.welritor.openkiwi.core.plugin.DynamicPluginLoader
import com.welritor.openkiwi.core.plugin.PluginManager
import com.welritor.openkiwi.core.skill.LoadSkillTool
import com.welritor.openkiwi.core.skill.SaveSkillTool
import com.welritor.openkiwi.core.skill.SkillManager
import com.welritor.openkiwi.core.skill.skillsPrompt
import com.welritor.openkiwi.core.terminal.TerminalSessionManager
import com.welritor.openkiwi.core.terminal.TerminalTool
import com.welritor.openkiwi.core.tool.CustomToolStore
import com.welritor.openkiwi.core.tool.ToolRegistry
import com.welritor.openkiwi.core.tool.WebSearchTool
import com.welritor.openkiwi.core.workspace.AgentWorkspace
import com.welritor.openkiwi.core.workspace.WorkspaceTool
import com.welritor.openkiwi.data.local.AppDatabase
import com.welritor.openkiwi.data.preferences.UserPreferences
import com.welritor.openkiwi.data.repository.ChatRepository
import com.welritor.openkiwi.data.repository.McpServerRepository
import com.welritor.openkiwi.network.HttpWebSearchEngine
import com.welritor.openkiwi.network.VolcanoTtsClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.io.File

/** Builds the app's services once and hands them to the screens. */
class AppContainer(context: Context) {
    private val appContext = context.applicationContext

    /**
     * When the schema version changes and no migration is given, Room drops and recreates the
     * tables, so all stored data is lost.
     */
    val database: AppDatabase = Room.databaseBuilder(appContext, AppDatabase::class.java, "openkiwi.db")
        .fallbackToDestructiveMigration()
        .build()
    val userPreferences = UserPreferences(appContext)
    /**
     * This block runs right after `database` and `userPreferences` are built, so the token tracker
     * is attached before any later service is made.
     */
    init { TokenTracker.attach(database.tokenUsageDao()) }
    val chatRepository = ChatRepository(database)
    val memoryManager = MemoryManager(database.memoryDao())
    val modelManager = ModelManager(database.modelConfigDao(), userPreferences)
    val mcpManager = McpManager()
    val mcpServerRepository = McpServerRepository(database.mcpServerDao())
    val agentWorkspace = AgentWorkspace(appContext)
    val customTools = CustomToolStore(File(agentWorkspace.root, "tools"))
    /**
     * Only tools whose dependencies exist at this point are registered here. The two `addSource`
     * lambdas hand the registry custom tools and MCP tools through `enabledTools()` and `tools()`.
     */
    val toolRegistry = ToolRegistry().apply {
        register(SaveMemoryTool(memoryManager))
        register(SearchMemoryTool(memoryManager))
        // The URL lambda reads the current setting on every search, so a changed search address
        // takes effect without rebuilding the tool.
        register(WebSearchTool(HttpWebSearchEngine { userPreferences.webSearchUrl.first() }))
        addSource { customTools.enabledTools() }
        addSource { mcpManager.tools() }
    }
    val agentEngine = AgentEngine(memoryManager, chatRepository, modelManager, userPreferences, toolRegistry, database.auditLogDao())
    val skillManager = SkillManager(database)
    val openClawSkillRegistry = OpenClawSkillRegistry(appContext)
    val pluginLoader = DynamicPluginLoader(appContext)
    val pluginManager = PluginManager(pluginLoader)
    val deviceDiscovery = DeviceDiscovery(appContext)
    val usbHostManager = UsbHostManager(appContext)
    val companionServer = CompanionServer(agentEngine, chatRepository)
    val terminalSessionManager = TerminalSessionManager(appContext)
    val volcanoTts = VolcanoTtsClient(userPreferences)

    /**
     * Holds the latest canvas content, with null meaning empty. `CanvasTool` gets this flow and
     * `CanvasScreen` collects it.
     */
    val canvas = MutableStateFlow<CanvasContent?>(null)

    /**
     * A SharedFlow with no replay: an emission with no collector is dropped. While collectors
     * exist, up to 16 values can be buffered for a slow collector before an emit would suspend.
     */
    val proactiveMessages = MutableSharedFlow<ProactiveMessage>(extraBufferCapacity = 16)

    val clipboardActions = MutableSharedFlow<Pair<String, String>>(extraBufferCapacity = 4)

    /** Text shared to the app, text picked in another app and spoken text; the chat sends each once. */
    val sharedText = Channel<String>(Channel.BUFFERED)
    /**
     * `Channel.BUFFERED` queues sends until the chat receives them, and each value goes to exactly
     * one receiver.
     */
    val processText = Channel<String>(Channel.BUFFERED)
    val voiceText = Channel<String>(Channel.BUFFERED)

    /**
     * Declared after `proactiveMessages`, `chatRepository` and `agentEngine` because it takes all
     * three.
     */
    val promptScheduler = PromptScheduler(database.scheduledPromptDao(), chatRepository, agentEngine, proactiveMessages)

    /**
     * Runs after every property is set, which the terminal, workspace, canvas, GUI-agent and skill
     * tools need, along with the two prompt sections.
     */
    init {
        toolRegistry.register(TerminalTool(terminalSessionManager))
        toolRegistry.register(WorkspaceTool(agentWorkspace))
        toolRegistry.register(CanvasTool(canvas))
        toolRegistry.register(GuiAgentTool(agentEngine))
        agentEngine.addPromptSection { agentWorkspace.promptText() }
        toolRegistry.register(SaveSkillTool(skillManager))
        toolRegistry.register(LoadSkillTool(skillManager, openClawSkillRegistry, pluginManager))
        agentEngine.addPromptSection { skillsPrompt(skillManager, openClawSkillRegistry, pluginManager) }
        // The scope is not stored, so these coroutines are not tied to any lifecycle here. This
        // one reads the saved MCP configs and calls `connectServer` for each config marked
        // enabled.
        CoroutineScope(Dispatchers.IO).launch { mcpServerRepository.getAll().filter { it.isEnabled }.forEach(mcpManager::connectServer) }
        // Started on its own coroutine so that the scheduler's `run` does not hold up building the
        // container.
        CoroutineScope(Dispatchers.IO).launch { promptScheduler.run() }
    }
}
