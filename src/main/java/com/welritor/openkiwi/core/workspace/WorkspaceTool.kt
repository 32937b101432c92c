/*
 * Offers AgentWorkspace to the agent as one tool with list, read and write actions. A write
 * attaches the written file as an artifact of the turn.
 */
package com.welritor.openkiwi.core.workspace

import com.welritor.openkiwi.core.tool.AgentTool
import com.welritor.openkiwi.core.tool.ToolResult
import com.welritor.openkiwi.core.tool.stringParams
import com.welritor.openkiwi.core.tool.toArtifact
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Lets the agent list, read and write the workspace's files. */
class WorkspaceTool(private val workspace: AgentWorkspace) : AgentTool {
    override val name = "workspace"
    override val description = "工作区文件：list 列出，read 读取，write 新建或整体替换（记下规则、偏好和经验）"
    override val parameters = stringParams(
        "action" to "list、read 或 write", "name" to "文件名，如 notes.md 或 tools/名称.json",
        "content" to "write 的全部内容；自定义工具是 JSON：name、description、parameters（参数名列表）、command（shell 命令，{参数} 处代入）",
        required = listOf("action"),
    )

    override suspend fun execute(args: JsonObject, sessionId: String, output: FlowCollector<String>): ToolResult {
        // A missing argument throws instead of returning a failed result, and the exception leaves
        // execute. The file-name checks in AgentWorkspace also throw.
        fun arg(key: String) = args[key]?.jsonPrimitive?.contentOrNull ?: throw IllegalArgumentException("缺少 $key")
        // name is read before content, so a write lacking both reports name. Only write requires
        // content.
        return when (val action = arg("action")) {
            "list" -> ToolResult(true, workspace.names().joinToString("\n"))
            "read" -> ToolResult(true, workspace.read(arg("name")))
            "write" -> arg("name").let { ToolResult(true, "已写入 $it", listOf(workspace.write(it, arg("content")).toArtifact())) }
            else -> ToolResult(false, "未知 action：$action")
        }
    }
}
