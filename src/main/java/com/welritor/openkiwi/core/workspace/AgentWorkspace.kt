package com.welritor.openkiwi.core.workspace

import android.content.Context
import java.io.File

/** The folder of text files that the agent reads and writes and that shape its behaviour. */
class AgentWorkspace(context: Context) {
    val root: File = File(context.filesDir, "workspace")

    init {
        if (root.mkdirs()) write("rules.md", "# 规则\n希望 AI 遵循的规则和习惯。\n")
    }

    fun files(): List<File> = root.listFiles()?.filter { it.isFile }?.sortedBy { it.name }.orEmpty()

    /** The names of the top-level files, then those of the custom tools' folder tools/. */
    fun names(): List<String> =
        files().map { it.name } + File(root, "tools").listFiles().orEmpty().filter { it.isFile }.map { "tools/${it.name}" }.sorted()

    fun read(name: String): String = file(name).readText()

    fun write(name: String, text: String): File = file(name).apply { parentFile!!.mkdirs(); writeText(text) }

    private fun file(name: String): File {
        val base = name.removePrefix("tools/")
        require(base.isNotBlank() && '/' !in base && base != "..") { "文件名无效：$name" }
        return File(root, name)
    }

    fun promptText(): String = files().joinToString("\n\n") { "## ${it.name}\n${it.readText().trim()}" }
        .let { if (it.isBlank()) "" else "你的工作区文件（可用 workspace 工具改写）：\n\n$it" }
}
