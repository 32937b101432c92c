/*
 * Keeps composable lambdas as object properties, so workspace screen code can pass the same
 * instances to slots instead of building new lambdas on each recomposition. Three fill icon slots
 * for back, save and edit; one is a LazyItemScope header for the file list.
 */
package com.welritor.openkiwi.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object WorkspaceScreenComposableSingletons {
  /**
   * The auto-mirrored arrow flips direction in right-to-left layouts.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回",
    )
  }

  /**
   * Tinted with the theme primary color, read during composition so it follows theme changes,
   * while the other icons keep the default tint.
   */
  internal val saveIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Check,
        contentDescription = "保存",
        tint = MaterialTheme.colorScheme.primary,
    )
  }

  internal val editIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Edit,
        contentDescription = "编辑",
    )
  }

  // Header of the workspace file list
  internal val fileListHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "AI 的自进化工作区",
        modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )

    Text(
        text =
            "AI 通过工具读写这些文件来进化自己的行为。你也可以直接编辑。",
        modifier = Modifier.padding(start = 4.dp, bottom = 16.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
        style = MaterialTheme.typography.bodySmall,
    )
  }
}
