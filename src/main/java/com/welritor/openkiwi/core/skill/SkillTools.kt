/*
 * Lets the agent use skills in three ways: SaveSkillTool writes a workflow through SkillManager,
 * LoadSkillTool returns one skill's full text, and skillsPrompt lists the available skills for the
 * system prompt. Skills come from two sources: database rows, and OpenClaw skills (enabled
 * registry entries plus every plugin skill). Database skills are always listed and searched first.
 */
package com.welritor.openkiwi.core.skill

import com.welritor.openkiwi.core.openclaw.OpenClawSkill
import com.welritor.openkiwi.core.openclaw.OpenClawSkillRegistry
import com.welritor.openkiwi.core.plugin.PluginManager
import com.welritor.openkiwi.core.tool.AgentTool
import com.welritor.openkiwi.core.tool.ToolResult
import com.welritor.openkiwi.core.tool.stringParams
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Lets the agent save a workflow that worked as a skill. */
class SaveSkillTool(private val skillManager: SkillManager) : AgentTool {
    override val name = "save_skill"
    override val description = "把成功完成的工作流保存为技能，以后复用"
    override val parameters = stringParams(
        "name" to "技能名称", "description" to "技能的用途", "steps" to "步骤，每行一步", "category" to "分类",
        required = listOf("name", "description", "steps"),
    )

    override suspend fun execute(args: JsonObject, sessionId: String, output: FlowCollector<String>): ToolResult {
        // A missing, null or blank argument becomes an empty string, so each check below is a
        // plain emptiness test.
        fun arg(key: String) = args[key]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
        // One step per non-blank line, trimmed: lines "a", "" and " b " give the two steps a and
        // b.
        val steps = arg("steps").lines().map { it.trim() }.filter { it.isNotEmpty() }
        if (arg("name").isEmpty() || arg("description").isEmpty() || steps.isEmpty()) return ToolResult(false, "缺少参数")
        // Category is optional and falls back to a default label.
        skillManager.saveSkill(arg("name"), arg("description"), arg("category").ifEmpty { "通用" }, steps)
        return ToolResult(true, "已保存技能：${arg("name")}（${steps.size} 步）")
    }
}

/** Lets the agent read the full text of an enabled skill by its name. */
class LoadSkillTool(private val skillManager: SkillManager, private val registry: OpenClawSkillRegistry, private val pluginManager: PluginManager) : AgentTool {
    override val name = "load_skill"
    override val description = "按名称读取一个已启用技能的全文"
    override val parameters = stringParams("name" to "技能名称")

    override suspend fun execute(args: JsonObject, sessionId: String, output: FlowCollector<String>): ToolResult {
        val wanted = args["name"]?.jsonPrimitive?.contentOrNull?.trim() ?: return ToolResult(false, "缺少 name")
        // A database skill wins over an OpenClaw skill of the same name. Its stored JSON steps are
        // rendered below the description as lines numbered from 1.
        skillManager.enabledSkills().find { it.name == wanted }?.let { skill ->
            val steps = Json.decodeFromString<List<String>>(skill.stepsJson)
            return ToolResult(true, "${skill.description}\n" + steps.mapIndexed { i, s -> "${i + 1}. $s" }.joinToString("\n"))
        }
        val skill = openClawSkills(registry, pluginManager).find { it.name == wanted }
        return ToolResult(skill != null, skill?.content ?: "没有已启用的技能：$wanted")
    }
}

/**
 * Registry skills are filtered by isEnabled; plugin skills are all included.
 */
private fun openClawSkills(registry: OpenClawSkillRegistry, pluginManager: PluginManager): List<OpenClawSkill> =
    registry.skills.value.filter { it.isEnabled } + pluginManager.skills()

/** The system prompt's list of enabled skills, by name and description. */
suspend fun skillsPrompt(skillManager: SkillManager, registry: OpenClawSkillRegistry, pluginManager: PluginManager): String {
    val lines = skillManager.enabledSkills().map { it.name to it.description } + openClawSkills(registry, pluginManager).map { it.name to it.description }
    // Returns an empty string when no skill is available, so the prompt gets no skills section.
    return if (lines.isEmpty()) "" else "可用技能（用 load_skill 工具按名称读取全文）：\n" + lines.joinToString("\n") { "- ${it.first}：${it.second}" }
}
