/*
 * Drives the real main activity under Robolectric to check two things: audit rows are written only
 * while the audit-log preference is on, and the log and task screens list, filter and clear those
 * rows. Rows are read straight from the Room DAO. Screens are reached through the drawer, so each
 * step depends on the screen the previous step left open.
 */
package com.welritor.openkiwi.ui.logs

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.welritor.openkiwi.MainActivity
import com.welritor.openkiwi.container
import com.welritor.openkiwi.send
import com.welritor.openkiwi.useStubModel
import com.welritor.openkiwi.waitFor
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

    /**
     * Blocks on the first emission of the DAO's observing flow, which gives a snapshot of all
     * audit rows at that moment.
     */
    private fun rows() = runBlocking { container.database.auditLogDao().observeAll().first() }

    private fun drawerEntry(text: String, open: Boolean = true) {
        // Passing open = false skips the menu click; the later calls use this right after pressing
        // back.
        if (open) rule.onNodeWithContentDescription("菜单").performClick()
        rule.onNodeWithText(text).performScrollTo().performClick()
    }

    @Test
    fun toolRunsShowOnTheAuditAndTaskScreensOnlyWhileTheSettingIsOn() {
        useStubModel()
        runBlocking { container.userPreferences.setEnableAuditLog(false) }
        // Sent while logging is off, so it must leave no audit rows; the second argument is the
        // text the helper waits for afterwards.
        rule.send("call tool save_memory {\"content\":\"tea at noon\"}", "tea at noon\".")
        runBlocking { container.userPreferences.setEnableAuditLog(true) }
        rule.send("call tool save_memory {\"content\":\"coffee at nine\"}", "coffee at nine\".")
        // An empty argument object makes save_memory fail, which produces the failed tool row
        // checked on both screens.
        rule.send("call tool save_memory {}", "缺少 content\".")
        // Four rows, one turn and one tool row per send, come from the two sends made after
        // logging was switched on; the first send adds none.
        assertEquals(listOf("turn", "tool:save_memory", "turn", "tool:save_memory"), rows().map { it.action })

        drawerEntry("日志")
        rule.waitFor("tool:save_memory · 失败")
        rule.waitFor("tool:save_memory · 成功")
        rule.waitFor("coffee at nine")
        // The tea memory was saved with logging off, so its content must not appear on the log
        // screen.
        rule.waitFor("tea at noon", shown = false)

        rule.onNodeWithContentDescription("返回").performClick()
        drawerEntry("任务", open = false)
        rule.waitFor("turn · 成功")
        rule.waitFor("tool:save_memory · 失败")
        // The failed filter hides the successful turn row but keeps the failed tool row.
        rule.onNodeWithText("失败").performClick()
        rule.waitFor("turn · 成功", shown = false)
        rule.waitFor("tool:save_memory · 失败")

        rule.onNodeWithContentDescription("返回").performClick()
        drawerEntry("日志", open = false)
        rule.onNodeWithContentDescription("清空").performClick()
        rule.waitFor("暂无日志")
        // Clearing must empty the table itself, not just the list on screen.
        assertEquals(0, rows().size)
    }
}
