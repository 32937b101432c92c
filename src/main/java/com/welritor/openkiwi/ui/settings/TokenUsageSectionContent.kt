/*
 * Shows token usage read from a State, so the rows recompose whenever the summary changes. One row
 * always gives the overall totals, followed by one row for each entry in byModel.
 */
package com.welritor.openkiwi.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Analytics
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.welritor.openkiwi.core.model.TokenUsageSummary

@Composable
internal fun ColumnScope.TokenUsageSectionContent(tokenSummary: State<TokenUsageSummary>) {
    // For example, totalTokens 1200 and requestCount 3 give the subtitle "总计 1200 tokens / 3 次请求".
    SettingsItem(
        icon = Icons.Outlined.Analytics,
        title = "Token 消耗",
        subtitle = "总计 ${tokenSummary.value.totalTokens} tokens / ${tokenSummary.value.requestCount} 次请求",
    )
    // An empty byModel adds no rows beyond the totals row.
    if (tokenSummary.value.byModel.isNotEmpty()) {
        // Rows appear in the iteration order of byModel's values.
        tokenSummary.value.byModel.values.forEach { usage ->
            SettingsItem(
                icon = Icons.Outlined.AutoAwesome,
                title = usage.modelName,
                subtitle = "${usage.totalTokens} tokens (${usage.requestCount}次)",
            )
        }
    }
}
