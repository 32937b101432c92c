/*
 * Starts the app's main activity and opens the drawer to check its sixteen entries and the
 * new-chat entry. It then opens the Tools entry and goes back to check that the drawer entries
 * show again.
 */
package com.welritor.openkiwi

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun drawerListsTheSixteenEntries() {
        // The drawer opens from the node described as "菜单".
        rule.onNodeWithContentDescription("菜单").performClick()
        rule.waitForIdle()
        // Each label must exist in the tree; existing is enough, so entries below the visible part
        // of the drawer also pass.
        listOf(
            "任务", "定时", "自动化", "MCP", "记忆", "技能", "通知", "文件",
            "终端", "设备", "工具", "语音", "日志", "工作区", "画布", "设置",
        ).forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("新对话").assertExists()

        // Scrolling first brings the entry on screen so the click lands.
        rule.onNodeWithText("工具").performScrollTo().performClick()
        rule.onNodeWithContentDescription("返回").performClick()
        rule.waitForIdle()
        // Unlike the checks above, this one needs "任务" actually displayed after going back.
        rule.onNodeWithText("任务").assertIsDisplayed()
    }
}
