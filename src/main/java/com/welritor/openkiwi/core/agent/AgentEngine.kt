package com.welritor.openkiwi.core.agent

import com.welritor.openkiwi.core.llm.AnthropicClient
import com.welritor.openkiwi.core.llm.OpenAiClient
import com.welritor.openkiwi.core.memory.MemoryEntry
import com.welritor.openkiwi.core.memory.MemoryManager
import com.welritor.openkiwi.core.model.ChatMessage
import com.welritor.openkiwi.core.model.ChatRole
import com.welritor.openkiwi.core.model.FunctionCall
import com.welritor.openkiwi.core.model.ModelConfig
import com.welritor.openkiwi.core.model.ModelManager
import com.welritor.openkiwi.core.model.TokenTracker
import com.welritor.openkiwi.core.model.ToolCall
import com.welritor.openkiwi.core.model.ToolSpec
import com.welritor.openkiwi.core.model.Usage
import com.welritor.openkiwi.core.tool.ToolArtifact
import com.welritor.openkiwi.core.tool.ToolRegistry
import com.welritor.openkiwi.core.tool.ToolResult
import com.welritor.openkiwi.core.tool.WebSearchTool
import com.welritor.openkiwi.data.local.dao.AuditLogDao
import com.welritor.openkiwi.data.local.entity.AuditLogEntity
import com.welritor.openkiwi.data.preferences.UserPreferences
import com.welritor.openkiwi.data.repository.ChatRepository
import com.welritor.openkiwi.util.VendorResponseSanitizer
import com.welritor.openkiwi.util.wordsOf
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref

/**
 * Reasoning deltas go out as this prefix plus the text.
 */
const val THINKING_MARKER = "§T§" // prefix for thinking/reasoning content in streaming output

/** The chunk that announces a tool call; the arguments follow on the second line. */
fun toolCallLine(name: String, args: String) = "[tool_call:$name]\n$args"

/** The chunk that reports a tool's result: its status ("success" or "failure"), name and output. */
fun toolResultLine(status: String, name: String, output: String) = "[tool_result:$status:$name]\n$output"

/**
 * Runs one turn of the agent: builds the request, streams the model's reply, runs the tool calls
 * that come back and saves the turn.
 */
class AgentEngine(
    internal val memoryManager: MemoryManager,
    private val chatRepository: ChatRepository,
    private val modelManager: ModelManager,
    private val prefs: UserPreferences,
    val toolRegistry: ToolRegistry,
    private val auditLogDao: AuditLogDao,
) {
    private val openAi = OpenAiClient()
    private val anthropic = AnthropicClient()
    private val json = Json { ignoreUnknownKeys = true }

    /** The turn id of the reply that is running in each session. */
    private val activeTurns = ConcurrentHashMap<String, String>()

    /** Parts of the system prompt that other parts of the app give (workspace files, skills, ...). */
    private val promptSections = CopyOnWriteArrayList<suspend () -> String>()

    fun addPromptSection(section: suspend () -> String) {
        promptSections += section
    }

    /** Writes an audit row when the audit-log setting is on. */
    private suspend fun audit(sessionId: String, action: String, details: String, success: Boolean) {
        if (!prefs.enableAuditLog.first()) return
        val status = if (success) "success" else "failure"
        auditLogDao.insert(AuditLogEntity(0, sessionId, action, details.take(200), status, System.currentTimeMillis()))
    }

    /** A dangerous tool waiting for the user's yes or no. */
    class ToolConfirmation(val toolName: String, val args: String) {
        internal val answer = CompletableDeferred<Boolean>()

        fun answer(allow: Boolean) = answer.complete(allow)
    }

    /** The confirmation the chat screen shows, while a dangerous tool waits for it. */
    val pendingConfirmation = MutableStateFlow<ToolConfirmation?>(null)

    /**
     * The tools offered for [userMessage]: none when the config doesn't support tools; web search
     * only when the config includes it, and alone when exclusive; with dynamic tool retrieval on,
     * only the tools that share a word with the message.
     */
    internal suspend fun resolveAllToolSpecs(
        config: ModelConfig,
        userMessage: String,
        messages: MutableList<ChatMessage>,
        parasiticOn: Boolean,
    ): List<ToolSpec> {
        if (!config.supportsTools) return emptyList()
        val all = toolRegistry.all().filter { it.name != WebSearchTool.NAME || config.includeWebSearchTool }
        if (config.includeWebSearchTool && config.webSearchExclusive) return all.filter { it.name == WebSearchTool.NAME }.map { it.spec() }
        if (!prefs.dynamicToolRetrieval.first()) return all.map { it.spec() }
        val words = wordsOf(userMessage)
        return all.filter { tool ->
            userMessage.contains(tool.name) || wordsOf(tool.name + " " + tool.description).any { it in words }
        }.map { it.spec() }
    }

    /**
     * One turn for [userMessage] in [sessionId]. Emits reasoning (after [THINKING_MARKER]), the text,
     * and a [toolCallLine] and a [toolResultLine] for each tool run. Tools are offered for at most
     * the config's maxToolIterations rounds; then the model is asked without tools, so it answers.
     */
    fun chat(sessionId: String, userMessage: String, imageBase64: String? = null): Flow<String> = flow {
        val config = modelManager.getDefaultConfig()
            ?: throw IllegalStateException("还没有默认模型，请在 设置 → 模型配置 中添加")
        if (imageBase64 != null && !config.supportsVision) throw IllegalStateException("当前模型不支持图片和视频，请换用支持视觉的模型")
        val streaming = prefs.enableStreaming.first() && config.supportsStreaming
        val history = chatRepository.history(sessionId)
            .takeLast(prefs.maxContextMessages.first())
            .dropWhile { it.role == ChatRole.TOOL }
        val turnId = UUID.randomUUID().toString()
        activeTurns[sessionId] = turnId
        val user = ChatMessage(role = ChatRole.USER, content = userMessage, turnId = turnId, imageBase64 = imageBase64)
        chatRepository.saveMessage(sessionId, user)
        val messages = (history + user).toMutableList()
        val (memories, tools) = coroutineScope {
            ParallelSearch(this@AgentEngine, userMessage, sessionId, config, messages, false)(this)
        }
        messages.add(0, ChatMessage(role = ChatRole.SYSTEM, content = systemPrompt(memories)))

        val toolLog = StringBuilder()
        val thinking = StringBuilder()
        val content = StringBuilder()
        val artifacts = mutableListOf<Pair<String, ToolArtifact>>()
        try {
            var round = 0
            while (true) {
                val offered = if (round < config.maxToolIterations) tools else emptyList()
                val calls = callModel(config, messages, offered, streaming, sessionId, thinking, content)
                if (calls.isEmpty()) break
                round++
                val step = ChatMessage(role = ChatRole.ASSISTANT, content = content.toString(), toolCalls = calls, turnId = turnId)
                messages += step
                chatRepository.saveMessage(sessionId, step, thinking.toString())
                for (call in calls) {
                    val result = runTool(call, sessionId, toolLog)
                    artifacts += result.artifacts.map { call.id to it }
                    val reply = ChatMessage(role = ChatRole.TOOL, content = result.output, toolCallId = call.id, turnId = turnId)
                    messages += reply
                    chatRepository.saveMessage(sessionId, reply)
                }
            }
            val answer = ChatMessage(
                role = ChatRole.ASSISTANT,
                content = VendorResponseSanitizer.stripPseudoFunctionCallBlocks(content.toString()),
                turnId = turnId,
                artifacts = artifacts.map { it.second },
            )
            chatRepository.saveMessage(sessionId, answer, thinking.toString())
            audit(sessionId, "turn", userMessage, true)
        } catch (e: CancellationException) {
            withContext(NonCancellable) {
                PartialResponseSaver(this@AgentEngine, sessionId, toolLog, thinking, content, artifacts)()
            }
            throw e
        } catch (e: Exception) {
            audit(sessionId, "turn", userMessage, false)
            throw e
        } finally {
            activeTurns.remove(sessionId)
        }
    }

    /**
     * One answer to [prompt] alone, without tools, from [config] (the default model when null),
     * after an optional [system] prompt: its reasoning and its text.
     */
    internal suspend fun ask(sessionId: String, prompt: String, config: ModelConfig? = null, system: String? = null): Pair<String, String> {
        val model = config ?: modelManager.getDefaultConfig() ?: throw IllegalStateException("还没有默认模型")
        val messages = listOfNotNull(
            system?.let { ChatMessage(role = ChatRole.SYSTEM, content = it) },
            ChatMessage(role = ChatRole.USER, content = prompt),
        )
        val thinking = StringBuilder()
        val content = StringBuilder()
        flow<String> { callModel(model, messages, emptyList(), false, sessionId, thinking, content) }.collect {}
        return thinking.toString() to content.toString()
    }

    private suspend fun systemPrompt(memories: List<MemoryEntry>) = buildString {
        append("你是 OpenKiwi，运行在用户手机上的个人 AI 智能体。需要时调用工具完成任务，并根据工具结果作答。\n")
        append(if (prefs.language.first() == "en") "Always reply in English.\n" else "请使用中文回复。\n")
        promptSections.forEach { section -> section().takeIf { it.isNotBlank() }?.let { append('\n').append(it).append('\n') } }
        if (memories.isNotEmpty()) {
            append("\n与本次对话相关的记忆：\n")
            memories.forEach { append("- ").append(it.content).append('\n') }
        }
    }

    /** Streams one model reply to the collector and gives back the tool calls it asked for, in index order. */
    private suspend fun FlowCollector<String>.callModel(
        config: ModelConfig,
        messages: List<ChatMessage>,
        tools: List<ToolSpec>,
        streaming: Boolean,
        sessionId: String,
        globalThinking: StringBuilder,
        globalContent: StringBuilder,
    ): List<ToolCall> {
        val detected = Ref.BooleanRef()
        if (config.providerType == ModelConfig.PROVIDER_ANTHROPIC) {
            val acc = mutableMapOf<Int, Acc>()
            val emitted = mutableListOf<String>()
            val collector = ChunkCollector(
                detected, StringBuilder(), globalThinking, emitted, StringBuilder(), globalContent, acc, config, sessionId,
            )
            anthropic.chat(config, messages, tools, streaming).collect { chunk ->
                collector.emit(chunk)
                emitted.forEach { emit(it) }
                emitted.clear()
            }
            return acc.entries.sortedWith(EntryKeyComparator()).map { (_, a) ->
                ToolCall(a.id, function = FunctionCall(a.name, a.args.toString()))
            }
        }
        val usage = Ref.ObjectRef<Usage?>()
        val acc = mutableMapOf<Int, ToolCallAccumulator>()
        openAi.chat(config, messages, tools, streaming).collect(
            StreamChunkCollector(
                usage, detected, StringBuilder(), globalThinking, this, StringBuilder(), globalContent,
                VendorResponseSanitizer.StreamScrubber(), acc,
            ),
        )
        usage.element?.let { TokenTracker.record(it, config.modelName, sessionId) }
        return acc.entries.sortedWith(EntryKeyComparator()).map { (_, a) ->
            ToolCall(a.id, function = FunctionCall(a.name, a.arguments.toString()))
        }
    }

    /** Runs one tool call, announcing it and its result on the stream. */
    private suspend fun FlowCollector<String>.runTool(call: ToolCall, sessionId: String, toolLog: StringBuilder): ToolResult {
        val name = call.function.name
        val args = runCatching { json.parseToJsonElement(call.function.arguments.ifBlank { "{}" }) as JsonObject }.getOrNull()
        emit(toolCallLine(name, args?.toString() ?: call.function.arguments.replace('\n', ' ')))
        val tool = toolRegistry[name]
        val result = when {
            tool == null -> ToolResult(false, "未知工具：$name")
            args == null -> ToolResult(false, "参数不是 JSON 对象：${call.function.arguments}")
            tool.dangerous && prefs.confirmDangerousOps.first() && !confirm(name, args.toString()) ->
                ToolResult(false, "用户拒绝执行 $name")
            else -> try {
                tool.execute(args, sessionId, StreamEmitter(StringBuilder(), this, call))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ToolResult(false, "工具出错：${e.message}")
            }
        }
        val status = if (result.success) "success" else "failure"
        audit(sessionId, "tool:$name", args?.toString() ?: call.function.arguments, result.success)
        toolLog.append(toolCallLine(name, args.toString())).append('\n')
            .append(toolResultLine(status, name, result.output)).append('\n')
        emit(toolResultLine(status, name, result.output))
        return result
    }

    /** Asks the user through [pendingConfirmation] and waits for the answer. */
    private suspend fun confirm(name: String, args: String): Boolean {
        val confirmation = ToolConfirmation(name, args)
        pendingConfirmation.value = confirmation
        return try {
            confirmation.answer.await()
        } finally {
            pendingConfirmation.compareAndSet(confirmation, null)
        }
    }

    /** Saves what a stopped reply had produced, as the assistant message of its turn. */
    suspend fun savePartialResponse(
        sessionId: String,
        globalToolLog: StringBuilder,
        globalThinkingContent: StringBuilder,
        globalFullContent: StringBuilder,
        pendingArtifacts: List<Pair<String, ToolArtifact>>,
    ) {
        val text = VendorResponseSanitizer.stripPseudoFunctionCallBlocks(globalFullContent.toString())
        if (text.isBlank() && globalThinkingContent.isBlank() && globalToolLog.isBlank()) return
        val message = ChatMessage(
            role = ChatRole.ASSISTANT,
            content = text.ifBlank { globalToolLog.toString().trim() },
            turnId = activeTurns[sessionId],
            artifacts = pendingArtifacts.map { it.second },
        )
        chatRepository.saveMessage(sessionId, message, globalThinkingContent.toString())
    }
}
