/*
 * Exercises model configuration both through the settings screens and at the Room DAO level. The
 * first test adds two configs, hitting validation errors along the way, edits one, moves the
 * default flag and deletes the former default. It then runs a chat through the agent engine to
 * confirm the request names the default's model. The second test checks DAO behaviour directly:
 * inserting an existing id replaces the row, update overwrites every column, and default flags can
 * be cleared.
 */
package com.welritor.openkiwi.ui.model

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.welritor.openkiwi.MainActivity
import com.welritor.openkiwi.container
import com.welritor.openkiwi.core.model.ModelConfig
import com.welritor.openkiwi.core.model.toEntity
import com.welritor.openkiwi.llmStub
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ModelConfigScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Finds the field by its label and clears it, then types only when there is text, so an empty
     * string just leaves the field blank.
     */
    private fun type(label: String, text: String) {
        rule.onNodeWithText(label).performScrollTo().performTextClearance()
        if (text.isNotEmpty()) rule.onNodeWithText(label).performTextInput(text)
    }

    private fun save() = rule.onNodeWithText("保存").performScrollTo().performClick()

    /**
     * Polls for up to ten seconds for any node containing the text as a substring, because saves
     * complete asynchronously.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Re-read from the model manager on every access, so it always reflects the latest saved
     * default.
     */
    private val defaultConfig get() = runBlocking { container.modelManager.getDefaultConfig() }

    @Test
    fun addEditSetDefaultAndDeleteThenChatUsesTheDefault() {
        rule.onNodeWithContentDescription("菜单").performClick()
        rule.onNodeWithText("设置").performScrollTo().performClick()
        rule.onNodeWithText("模型配置").performScrollTo().performClick()

        rule.onNodeWithContentDescription("添加模型").performClick()
        // Saving an empty form first must show the empty-name error.
        save()
        waitForText("名称不能为空")
        type("名称", "Alpha")
        type("API 地址", llmStub.baseUrl)
        type("模型名称", "alpha-model")
        // A non-numeric temperature must block the save with a parse error before a valid value is
        // entered.
        type("温度", "warm")
        save()
        waitForText("温度不是有效的数字")
        type("温度", "0.3")
        save()
        waitForText("alpha-model")
        rule.onNodeWithContentDescription("添加模型").performClick()
        type("名称", "Beta")
        type("API 地址", llmStub.baseUrl)
        type("模型名称", "beta-model")
        save()
        waitForText("beta-model")
        // The first config added becomes the default, and adding Beta does not take the flag over.
        assertEquals("Alpha", defaultConfig?.name)

        rule.onNodeWithText("Alpha").performClick()
        type("模型名称", "alpha-2")
        save()
        waitForText("alpha-2")

        // Matched by content description and by an ancestor holding the row's name, because every
        // row carries the same icons.
        rule.onNode(hasContentDescription("设为默认") and hasAnyAncestor(hasText("Beta"))).performClick()
        // Idles the main looper inside the wait so queued main-thread work, including the default
        // switch, can run.
        rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); defaultConfig?.name == "Beta" }
        rule.onNode(hasContentDescription("删除") and hasAnyAncestor(hasText("Alpha"))).performClick()
        // The wait ends once no node shows Alpha, meaning the deleted row is gone.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Alpha").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithContentDescription("默认模型").assertExists()
        assertEquals(listOf("Beta"), runBlocking { container.modelManager.configs.first().map { it.name } })
        // The stored preference must point at the same id as the default row.
        assertEquals(defaultConfig!!.id, runBlocking { container.userPreferences.defaultModelId.first() })

        val session = runBlocking { container.chatRepository.createSession().id }
        // Collecting the whole flow runs the turn to completion before the last request is
        // inspected.
        runBlocking { container.agentEngine.chat(session, "hi").toList() }
        assertTrue(llmStub.requests.last().contains("\"model\":\"beta-model\""))
    }

    @Test
    fun daoRulesOnRoom() = runBlocking {
        val dao = container.database.modelConfigDao()
        // Builds an entity from a domain config with a fixed URL and model; only the id, name and
        // default flag vary.
        fun row(id: String, name: String, isDefault: Boolean = false) =
            ModelConfig(id, name, "http://h/v1", "", "m", isDefault = isDefault).toEntity()
        dao.insertConfig(row("a", "A", isDefault = true))
        // Same id 'a' again: the list below holds A2 only once, so insert replaces the row rather
        // than duplicating it.
        dao.insertConfig(row("a", "A2", isDefault = true))
        dao.insertConfig(row("b", "B").copy(proxyHost = "proxy", proxyPort = 3128))
        assertEquals(listOf("A2", "B"), dao.getAllConfigs().first().map { it.name })
        // Updating with a row that has no proxy fields clears the proxy host and port that were
        // set at insert.
        dao.updateConfig(row("b", "B2"))
        assertEquals("B2", dao.getConfig("b")!!.name)
        assertNull(dao.getConfig("b")!!.proxyHost)
        assertNull(dao.getConfig("b")!!.proxyPort)
        assertEquals("a", dao.getDefaultConfig()!!.id)
        dao.clearDefaultFlags()
        assertNull(dao.getDefaultConfig())
    }
}
