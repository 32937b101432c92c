/*
 * A tool that runs a phone screen task through GuiAgent and returns GuiAgent's summary text as the
 * result.
 */
package com.welritor.openkiwi.core.gui

import com.welritor.openkiwi.core.agent.AgentEngine
import com.welritor.openkiwi.core.tool.AgentTool
import com.welritor.openkiwi.core.tool.ToolResult
import com.welritor.openkiwi.core.tool.stringParams
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Hands a phone task to [GuiAgent], which asks the default model through [engine] at each step. */
class GuiAgentTool(private val engine: AgentEngine) : AgentTool {
    override val name = "gui_agent"
    override val description = "在手机屏幕上一步步完成任务：读屏，点击、输入、滚动、返回"
    override val parameters = stringParams("task" to "要在手机上完成的任务")
    override val dangerous = true

    override suspend fun execute(args: JsonObject, sessionId: String, output: FlowCollector<String>): ToolResult {
        val task = args["task"]?.jsonPrimitive?.contentOrNull ?: return ToolResult(false, "缺少参数 task")
        // The instance exists only while the service is enabled in system settings; otherwise the
        // tool fails with a hint on where to turn it on.
        val service = GuiAccessibilityService.instance
            ?: return ToolResult(false, "无障碍服务未开启：请在系统设置 → 无障碍 中开启 OpenKiwi 屏幕助手")
        // Each step's prompt goes to engine.ask in the calling session. The result is a success
        // even when the step limit ended the task.
        return ToolResult(true, GuiAgent.run(service, task) { engine.ask(sessionId, it) })
    }
}
