package com.welritor.openkiwi.ui.logs

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.welritor.openkiwi.MainActivity
import com.welritor.openkiwi.container
import com.welritor.openkiwi.useStubModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuditLogScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun rows() = runBlocking { container.database.auditLogDao().observeAll().first() }

    private fun send(text: String, reply: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithContentDescription("发送").performClick()
        waitFor(reply)
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("发送").fetchSemanticsNodes().isNotEmpty() }
    }

    private fun waitFor(text: String, shown: Boolean = true) = rule.waitUntil(15_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == shown
    }

    private fun drawerEntry(text: String, open: Boolean = true) {
        if (open) rule.onNodeWithContentDescription("菜单").performClick()
        rule.onNodeWithText(text).performScrollTo().performClick()
    }

    @Test
    fun toolRunsShowOnTheAuditAndTaskScreensOnlyWhileTheSettingIsOn() {
        useStubModel()
        runBlocking { container.userPreferences.setEnableAuditLog(false) }
        send("call tool save_memory {\"content\":\"tea at noon\"}", "tea at noon\".")
        runBlocking { container.userPreferences.setEnableAuditLog(true) }
        send("call tool save_memory {\"content\":\"coffee at nine\"}", "coffee at nine\".")
        send("call tool save_memory {}", "缺少 content\".")
        assertEquals(listOf("turn", "tool:save_memory", "turn", "tool:save_memory"), rows().map { it.action })

        drawerEntry("日志")
        waitFor("tool:save_memory · 失败")
        waitFor("tool:save_memory · 成功")
        waitFor("coffee at nine")
        waitFor("tea at noon", shown = false)

        rule.onNodeWithContentDescription("返回").performClick()
        drawerEntry("任务", open = false)
        waitFor("turn · 成功")
        waitFor("tool:save_memory · 失败")
        rule.onNodeWithText("失败").performClick()
        waitFor("turn · 成功", shown = false)
        waitFor("tool:save_memory · 失败")

        rule.onNodeWithContentDescription("返回").performClick()
        drawerEntry("日志", open = false)
        rule.onNodeWithContentDescription("清空").performClick()
        waitFor("暂无日志")
        assertEquals(0, rows().size)
    }
}
