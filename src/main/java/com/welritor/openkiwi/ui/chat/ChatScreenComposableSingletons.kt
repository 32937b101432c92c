package com.welritor.openkiwi.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ChatScreenComposableSingletons {
    internal val menuIcon: @Composable () -> Unit = { Icon(Icons.Default.Menu, contentDescription = "菜单") }
    internal val title: @Composable () -> Unit = { Text("OpenKiwi", style = MaterialTheme.typography.titleMedium) }
    /**
     * The RowScope receiver means this can only be called inside a Row-scoped slot, such as button
     * content.
     */
    internal val sendLabel: @Composable RowScope.() -> Unit = { Text("发送") }
    internal val stopLabel: @Composable RowScope.() -> Unit = { Text("停止") }
    internal val sendIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "发送") }
    internal val attachIcon: @Composable () -> Unit = { Icon(Icons.Outlined.AttachFile, contentDescription = "附件") }
    internal val imageIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Image, contentDescription = "图片") }
    internal val inputPlaceholder: @Composable () -> Unit = { Text("输入消息…") }
    internal val deleteIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Delete, contentDescription = "删除", modifier = Modifier.size(18.dp)) }
    internal val newChatLabel: @Composable RowScope.() -> Unit = { Icon(Icons.Outlined.Add, contentDescription = null); Spacer(Modifier.width(8.dp)); Text("新对话") }
    internal val settingsLabel: @Composable RowScope.() -> Unit = { Icon(Icons.Outlined.Settings, contentDescription = null); Spacer(Modifier.width(8.dp)); Text("设置") }
    internal val useAsDraftLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "把代码放到输入框",
            style = MaterialTheme.typography.labelSmall,
        )
    }

    /**
     * With contentDescription null this icon is decorative, and the control wrapping it must carry
     * the accessible label.
     */
    internal val newSessionIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Add,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * The error color sets the stop action apart from the neutral onSurfaceVariant icons.
     */
    internal val stopIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Stop,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.error,
        )
    }

    internal val clearErrorIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    internal val editIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Edit,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * This is item content for a lazy list, shown when there are no conversations. The 0.3 alpha
     * renders onSurface at 30% opacity.
     */
    internal val noSessionsItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "暂无对话",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 32.dp),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
            style = MaterialTheme.typography.bodySmall,
        )
    }

    internal val emptyChatHint: @Composable () -> Unit = {
        Text("发送一条消息，开始对话", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
    }
}
