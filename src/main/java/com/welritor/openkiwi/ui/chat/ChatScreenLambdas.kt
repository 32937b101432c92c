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

@Suppress("UNCHECKED_CAST")
internal fun <T> Any.asComposable(): T = this as T

/** Runs [content] as the (Composer, Int) function that composableLambdaInstance calls. */
abstract class ChatLambda(private val content: @Composable () -> Unit) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = render(content, composer, changed)
}

/** Runs [content] as the (RowScope, Composer, Int) function that composableLambdaInstance calls. */
abstract class ChatRowLambda(private val content: @Composable RowScope.() -> Unit) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) = render(content, scope, composer, changed)
}

class `ComposableSingletons$ChatScreenKt$1` private constructor() : ChatLambda({ Icon(Icons.Default.Menu, contentDescription = "菜单") }) {
    companion object { @JvmField val INSTANCE = `ComposableSingletons$ChatScreenKt$1`() }
}

class `ComposableSingletons$ChatScreenKt$11` private constructor() : ChatLambda({ Text("OpenKiwi", style = MaterialTheme.typography.titleMedium) }) {
    companion object { @JvmField val INSTANCE = `ComposableSingletons$ChatScreenKt$11`() }
}

class `ComposableSingletons$ChatScreenKt$12` private constructor() : ChatRowLambda({ Text("发送") }) {
    companion object { @JvmField val INSTANCE = `ComposableSingletons$ChatScreenKt$12`() }
}

class `ComposableSingletons$ChatScreenKt$13` private constructor() : ChatRowLambda({ Text("停止") }) {
    companion object { @JvmField val INSTANCE = `ComposableSingletons$ChatScreenKt$13`() }
}

class `ComposableSingletons$ChatScreenKt$14` private constructor() : ChatLambda({ Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "发送") }) {
    companion object { @JvmField val INSTANCE = `ComposableSingletons$ChatScreenKt$14`() }
}

class `ComposableSingletons$ChatScreenKt$15` private constructor() : ChatLambda({ Icon(Icons.Outlined.AttachFile, contentDescription = "附件") }) {
    companion object { @JvmField val INSTANCE = `ComposableSingletons$ChatScreenKt$15`() }
}

class `ComposableSingletons$ChatScreenKt$16` private constructor() : ChatLambda({ Icon(Icons.Outlined.Image, contentDescription = "图片") }) {
    companion object { @JvmField val INSTANCE = `ComposableSingletons$ChatScreenKt$16`() }
}

class `ComposableSingletons$ChatScreenKt$17` private constructor() : ChatLambda({ Text("输入消息…") }) {
    companion object { @JvmField val INSTANCE = `ComposableSingletons$ChatScreenKt$17`() }
}

class `ComposableSingletons$ChatScreenKt$18` private constructor() : ChatLambda({ Icon(Icons.Outlined.Delete, contentDescription = "删除", modifier = Modifier.size(18.dp)) }) {
    companion object { @JvmField val INSTANCE = `ComposableSingletons$ChatScreenKt$18`() }
}

class `ComposableSingletons$ChatScreenKt$2` private constructor() : ChatRowLambda({ Icon(Icons.Outlined.Add, contentDescription = null); Spacer(Modifier.width(8.dp)); Text("新对话") }) {
    companion object { @JvmField val INSTANCE = `ComposableSingletons$ChatScreenKt$2`() }
}

class `ComposableSingletons$ChatScreenKt$3` private constructor() : ChatRowLambda({ Icon(Icons.Outlined.Settings, contentDescription = null); Spacer(Modifier.width(8.dp)); Text("设置") }) {
    companion object { @JvmField val INSTANCE = `ComposableSingletons$ChatScreenKt$3`() }
}

class `ComposableSingletons$ChatScreenKt$10` private constructor() : ChatLambda({ Text("发送一条消息，开始对话", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)) }) {
    companion object { @JvmField val INSTANCE = `ComposableSingletons$ChatScreenKt$10`() }
}
