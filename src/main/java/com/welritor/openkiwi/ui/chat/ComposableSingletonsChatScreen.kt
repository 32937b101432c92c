package com.welritor.openkiwi.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Each composableLambdaInstance result is cast to a function type the runtime cannot check, hence
 * the suppression. No lambda here captures anything, so one shared instance serves every call
 * site.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$ChatScreenKt` {

    // Lambdas whose bodies are kept in their own singleton classes.
    internal val lambda_1 = composableLambdaInstance(809360959, false, `ComposableSingletons$ChatScreenKt$1`.INSTANCE) as @Composable () -> Unit

    /**
     * The lambda_N number does not match the class suffix. The class passed here supplies the
     * body, so renaming either side must keep this pairing.
     */
    internal val lambda_2 = composableLambdaInstance(2054190838, false, `ComposableSingletons$ChatScreenKt$11`.INSTANCE) as @Composable () -> Unit

    /**
     * The RowScope receiver means this can only be called inside a Row-scoped slot, such as button
     * content.
     */
    internal val lambda_3 = composableLambdaInstance(918991521, false, `ComposableSingletons$ChatScreenKt$12`.INSTANCE).asComposable<@Composable RowScope.() -> Unit>()

    internal val lambda_4 = composableLambdaInstance(-260946934, false, `ComposableSingletons$ChatScreenKt$13`.INSTANCE).asComposable<@Composable RowScope.() -> Unit>()

    internal val lambda_5 = composableLambdaInstance(-164887716, false, `ComposableSingletons$ChatScreenKt$14`.INSTANCE) as @Composable () -> Unit

    internal val lambda_6 = composableLambdaInstance(491430717, false, `ComposableSingletons$ChatScreenKt$15`.INSTANCE) as @Composable () -> Unit

    internal val lambda_7 = composableLambdaInstance(-805033663, false, `ComposableSingletons$ChatScreenKt$16`.INSTANCE) as @Composable () -> Unit

    internal val lambda_8 = composableLambdaInstance(-1900043399, false, `ComposableSingletons$ChatScreenKt$17`.INSTANCE) as @Composable () -> Unit

    internal val lambda_9 = composableLambdaInstance(383376433, false, `ComposableSingletons$ChatScreenKt$18`.INSTANCE) as @Composable () -> Unit

    internal val lambda_10 = composableLambdaInstance(-1514184550, false, `ComposableSingletons$ChatScreenKt$2`.INSTANCE).asComposable<@Composable RowScope.() -> Unit>()

    internal val lambda_11 = composableLambdaInstance(-1111063942, false, `ComposableSingletons$ChatScreenKt$3`.INSTANCE).asComposable<@Composable RowScope.() -> Unit>()

    internal val lambda_12: @Composable RowScope.() -> Unit = {
        Text(
            text = "把代码放到输入框",
            style = MaterialTheme.typography.labelSmall,
        )
    }

    /**
     * With contentDescription null this icon is decorative, and the control wrapping it must carry
     * the accessible label.
     */
    internal val lambda_13: @Composable () -> Unit = {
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
    internal val lambda_14: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Stop,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.error,
        )
    }

    internal val lambda_15: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    internal val lambda_16: @Composable () -> Unit = {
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
    internal val lambda_17: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "暂无对话",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 32.dp),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
            style = MaterialTheme.typography.bodySmall,
        )
    }

    internal val lambda_18 = composableLambdaInstance(-1990541208, false, `ComposableSingletons$ChatScreenKt$10`.INSTANCE) as @Composable () -> Unit
}
