/*
 * Draws the label of a connection-test button inside a Row: while the testing flag is true it
 * shows a small spinner, a gap and an in-progress label, and otherwise only the test label.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class FeishuTestButtonContent(
    private val isTesting: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        if (isTesting.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp,
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        Text(if (isTesting.value) "连接中..." else "测试连接")
    }
}
