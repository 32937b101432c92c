package com.welritor.openkiwi.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/*
 * The bodies of the chat screen's shared composable lambdas (ComposableSingletons$ChatScreenKt).
 * Each class is what composableLambdaInstance runs: it calls its composable through the
 * (Composer, Int) form that the Compose compiler gives every composable lambda.
 */

@Suppress("UNCHECKED_CAST")
private fun render(content: @Composable () -> Unit, composer: Composer, changed: Int) =
    (content as (Composer, Int) -> Unit)(composer, changed)

private fun render(content: @Composable RowScope.() -> Unit, scope: RowScope, composer: Composer, changed: Int) =
    (content as Any).asComposable<(RowScope, Composer, Int) -> Unit>()(scope, composer, changed)

/**
 * A cast that the compiler does not check. A composable lambda implements every FunctionN, but a
 * checked cast to a function type with a receiver tests its arity and takes it for a Function2.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.asComposable(): T = this as T

private val chatMenuIcon: @Composable () -> Unit = { Icon(Icons.Default.Menu, contentDescription = "菜单") }

class `ComposableSingletons$ChatScreenKt$1` private constructor() : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = render(chatMenuIcon, composer, changed)

    companion object {
        @JvmField
        val INSTANCE = `ComposableSingletons$ChatScreenKt$1`()
    }
}

private val chatTitle: @Composable () -> Unit = { Text("OpenKiwi", style = MaterialTheme.typography.titleMedium) }

class `ComposableSingletons$ChatScreenKt$11` private constructor() : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = render(chatTitle, composer, changed)

    companion object {
        @JvmField
        val INSTANCE = `ComposableSingletons$ChatScreenKt$11`()
    }
}

private val sendButtonLabel: @Composable RowScope.() -> Unit = { Text("发送") }

class `ComposableSingletons$ChatScreenKt$12` private constructor() : (RowScope, Composer, Int) -> Unit {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) =
        render(sendButtonLabel, scope, composer, changed)

    companion object {
        @JvmField
        val INSTANCE = `ComposableSingletons$ChatScreenKt$12`()
    }
}

private val stopButtonLabel: @Composable RowScope.() -> Unit = { Text("停止") }

class `ComposableSingletons$ChatScreenKt$13` private constructor() : (RowScope, Composer, Int) -> Unit {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) =
        render(stopButtonLabel, scope, composer, changed)

    companion object {
        @JvmField
        val INSTANCE = `ComposableSingletons$ChatScreenKt$13`()
    }
}

private val sendIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "发送") }

class `ComposableSingletons$ChatScreenKt$14` private constructor() : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = render(sendIcon, composer, changed)

    companion object {
        @JvmField
        val INSTANCE = `ComposableSingletons$ChatScreenKt$14`()
    }
}

private val attachFileIcon: @Composable () -> Unit = { Icon(Icons.Outlined.AttachFile, contentDescription = "附件") }

class `ComposableSingletons$ChatScreenKt$15` private constructor() : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = render(attachFileIcon, composer, changed)

    companion object {
        @JvmField
        val INSTANCE = `ComposableSingletons$ChatScreenKt$15`()
    }
}

private val attachImageIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Image, contentDescription = "图片") }

class `ComposableSingletons$ChatScreenKt$16` private constructor() : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = render(attachImageIcon, composer, changed)

    companion object {
        @JvmField
        val INSTANCE = `ComposableSingletons$ChatScreenKt$16`()
    }
}

private val inputPlaceholder: @Composable () -> Unit = { Text("输入消息…") }

class `ComposableSingletons$ChatScreenKt$17` private constructor() : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = render(inputPlaceholder, composer, changed)

    companion object {
        @JvmField
        val INSTANCE = `ComposableSingletons$ChatScreenKt$17`()
    }
}

private val deleteIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Delete, contentDescription = "删除", modifier = Modifier.size(18.dp)) }

class `ComposableSingletons$ChatScreenKt$18` private constructor() : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = render(deleteIcon, composer, changed)

    companion object {
        @JvmField
        val INSTANCE = `ComposableSingletons$ChatScreenKt$18`()
    }
}

private val newSessionLabel: @Composable RowScope.() -> Unit = { Icon(Icons.Outlined.Add, contentDescription = null); Spacer(Modifier.width(8.dp)); Text("新对话") }

class `ComposableSingletons$ChatScreenKt$2` private constructor() : (RowScope, Composer, Int) -> Unit {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) =
        render(newSessionLabel, scope, composer, changed)

    companion object {
        @JvmField
        val INSTANCE = `ComposableSingletons$ChatScreenKt$2`()
    }
}

private val settingsLabel: @Composable RowScope.() -> Unit = { Icon(Icons.Outlined.Settings, contentDescription = null); Spacer(Modifier.width(8.dp)); Text("设置") }

class `ComposableSingletons$ChatScreenKt$3` private constructor() : (RowScope, Composer, Int) -> Unit {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) =
        render(settingsLabel, scope, composer, changed)

    companion object {
        @JvmField
        val INSTANCE = `ComposableSingletons$ChatScreenKt$3`()
    }
}

private val emptyChatHint: @Composable () -> Unit = { Text("发送一条消息，开始对话", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)) }

class `ComposableSingletons$ChatScreenKt$10` private constructor() : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = render(emptyChatHint, composer, changed)

    companion object {
        @JvmField
        val INSTANCE = `ComposableSingletons$ChatScreenKt$10`()
    }
}
