/*
 * Covers skills and plugins. One test has the stub model call save_skill and load_skill, checks
 * that the skill list reaches the prompt, then toggles and deletes the skill on the skills screen.
 * Another imports OpenClaw SKILL.md files through the document picker's result, and one file
 * without a description must be rejected. The last lays out a plugin directory with a manifest, a
 * nested skill and a broken manifest. It then opens the plugins route directly to check listing,
 * permissions, disabling and uninstalling.
 */
package com.welritor.openkiwi.ui.skills

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import com.welritor.openkiwi.MainActivity
import com.welritor.openkiwi.container
import com.welritor.openkiwi.openDrawerEntry
import com.welritor.openkiwi.send
import com.welritor.openkiwi.llmStub
import com.welritor.openkiwi.ui.navigation.OpenKiwiNavHost
import com.welritor.openkiwi.useStubModel
import com.welritor.openkiwi.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SkillsAndPluginsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * True when any node contains the text as a substring; it checks once and does not wait.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Clicks import, then answers the picker activity the screen started with RESULT_OK and a file
     * URI pointing at a temp file that holds the given text.
     */
    private fun pick(text: String) {
        rule.onNodeWithContentDescription("导入 SKILL.md").performClick()
        val file = File.createTempFile("SKILL", ".md").apply { writeText(text) }
        val shadow = shadowOf(rule.activity)
        // Takes the next activity started for result, so the import click just before must be what
        // launched it.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun agentSavesAWorkflowSkillThatReachesThePromptAndIsToggledAndDeleted() {
        useStubModel()
        // The steps contain an escaped newline, and loading the skill later yields numbered steps
        // ending in '2. sort them'.
        rule.send("call tool save_skill {\"name\":\"wf-skill\",\"description\":\"tidy notes\",\"steps\":\"open notes\\nsort them\"}", "Tool save_skill returned")
        rule.send("call tool load_skill {\"name\":\"wf-skill\"}", "2. sort them")
        // The request for the load turn lists the skill in the prompt as its name and description.
        assertTrue(llmStub.requests.last().contains("- wf-skill：tidy notes"))
        rule.openDrawerEntry("技能")
        rule.waitFor("wf-skill")
        assertTrue(shown("workflow"))
        rule.onNode(isToggleable()).performClick()
        // Toggling the skill off must leave the manager with no enabled skills.
        rule.waitUntil(5_000) { kotlinx.coroutines.runBlocking { container.skillManager.enabledSkills().isEmpty() } }
        rule.onNodeWithText("删除").performClick()
        rule.waitFor("暂无技能")
    }

    @Test
    fun importRefuseDisableAndDeleteAnOpenClawSkill() {
        useStubModel()
        rule.openDrawerEntry("技能")
        rule.onNodeWithText("OpenClaw 技能").performClick()
        // A front-matter header with a name and a quoted description, followed by a markdown body.
        pick("---\nname: pdf-helper\ndescription: \"Fill PDF forms\"\n---\n# Steps\nUse the form tool.")
        rule.waitFor("已导入：pdf-helper")
        rule.waitFor("Fill PDF forms")
        // This file has no description, so the import fails and its name never appears.
        pick("---\nname: no-desc\n---\nbody")
        rule.waitFor("导入失败")
        assertFalse(shown("no-desc"))
        rule.onNode(isToggleable()).performClick()
        rule.waitUntil(5_000) { !container.openClawSkillRegistry.skills.value.single().isEnabled }
        rule.onNodeWithContentDescription("返回").performClick()
        rule.onNodeWithText("新对话").performClick()
        rule.send("hello", "You said: \"hello\"")
        // The disabled OpenClaw skill must not appear in the next request.
        assertFalse(llmStub.requests.last().contains("pdf-helper"))
        rule.openDrawerEntry("技能")
        rule.onNodeWithText("OpenClaw 技能").performClick()
        rule.onNodeWithText("删除").performClick()
        rule.waitFor("暂无技能")
    }

    @Test
    fun pluginIsListedShowsPermissionsAndIsDisabledAndUnloaded() {
        val dir = container.pluginLoader.pluginDirectory
        // One valid plugin whose manifest lists two permissions and one skill path inside the
        // plugin directory.
        File(dir, "pdf/skills/fill").mkdirs()
        File(dir, "pdf/openclaw.plugin.json").writeText(
            """{"id":"pdf","name":"PDF Tools","version":"1.2","permissions":["storage","network"],"skills":["skills/fill"]}""",
        )
        File(dir, "pdf/skills/fill/SKILL.md").writeText("---\nname: fill-form\ndescription: fills forms\n---\nbody")
        // A truncated manifest in a second folder; the screen reports only one installed plugin,
        // so this folder is not counted.
        File(dir, "broken").mkdirs()
        File(dir, "broken/openclaw.plugin.json").writeText("{\"id\": ")
        // Replaces the activity content with the nav host and navigates straight to the plugins
        // route instead of going through the drawer.
        rule.runOnUiThread {
            rule.activity.setContent {
                val nav = rememberNavController()
                OpenKiwiNavHost(container, nav)
                LaunchedEffect(Unit) { nav.navigate("plugins") }
            }
        }
        rule.waitFor("已安装 1 个插件")
        // The plugin's skill is loaded from the front matter of its SKILL.md.
        assertEquals(listOf("fill-form"), container.pluginManager.skills().map { it.name })
        rule.onNodeWithText("PDF Tools 1.2").assertExists()
        rule.onNodeWithText("2 项权限").performClick()
        rule.waitFor("network")
        rule.onNodeWithText("关闭").performClick()
        rule.onNode(isToggleable()).performClick()
        // Disabling the plugin unloads its skills.
        rule.waitUntil(5_000) { container.pluginManager.skills().isEmpty() }
        rule.onNodeWithText("卸载").performClick()
        rule.waitFor("已安装 0 个插件")
        // Uninstalling deletes the plugin's folder from disk.
        assertFalse(File(dir, "pdf").exists())
    }
}
