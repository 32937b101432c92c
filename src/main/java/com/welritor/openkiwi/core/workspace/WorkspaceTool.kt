package com.welritor.openkiwi.core.workspace

import com.welritor.openkiwi.core.tool.AgentTool
import com.welritor.openkiwi.core.tool.ToolResult
import com.welritor.openkiwi.core.tool.stringParams
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Lets the agent list, read and write the workspace's files. */
class WorkspaceTool(private val workspace: AgentWorkspace) : AgentTool {
    override val name = "workspace"
    override val description = "工作区文件：list 列出，read 读取，write 新建或整体替换（记下规则、偏好和经验）"
    override val parameters = stringParams(
        "action" to "list、read 或 write", "name" to "文件名，如 notes.md", "content" to "write 的全部内容",
        required = listOf("action"),
    )

    override suspend fun execute(args: JsonObject, sessionId: String, output: FlowCollector<String>): ToolResult {
        fun arg(key: String) = args[key]?.jsonPrimitive?.contentOrNull ?: throw IllegalArgumentException("缺少 $key")
        return when (val action = arg("action")) {
            "list" -> ToolResult(true, workspace.files().joinToString("\n") { it.name })
            "read" -> ToolResult(true, workspace.read(arg("name")))
            "write" -> ToolResult(true, "已写入 ${arg("name").also { workspace.write(it, arg("content")) }}")
            else -> ToolResult(false, "未知 action：$action")
        }
    }
}
