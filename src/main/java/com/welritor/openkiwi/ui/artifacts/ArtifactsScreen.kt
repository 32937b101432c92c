/*
 * Lists the files that tools produced and lets the user open or share each one with another app.
 * The list is the artifacts flow of `ChatRepository`, collected as Compose state, so the screen
 * updates whenever stored messages gain or lose artifacts. Opening and sharing both build a
 * content URI from the app's FileProvider and send it through a system chooser.
 */
package com.welritor.openkiwi.ui.artifacts

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import com.welritor.openkiwi.data.repository.ChatRepository
import com.welritor.openkiwi.ui.components.BackTopBar
import java.io.File

/** Opens ([share] false) or shares the file at [filePath] through the app's FileProvider. */
fun openArtifactFile(context: Context, filePath: String, mimeType: String, share: Boolean) {
    // The authority must match the app's FileProvider declaration, and `getUriForFile` throws
    // IllegalArgumentException for a file outside the provider's configured paths.
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(filePath))
    val intent = if (share) {
        Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, uri)
    } else {
        Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType)
    }
    // The receiving app can read the content URI only because of this grant; without it, opening
    // fails with a permission error.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // NEW_TASK lets the chooser start even when `context` is not an Activity.
    context.startActivity(Intent.createChooser(intent, if (share) "分享" else "打开").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** The files that tools made, each with open and share. */
@Composable
fun ArtifactsScreen(chatRepository: ChatRepository, onBack: () -> Unit) {
    val context = LocalContext.current
    // Starts with an empty list until the first database emission, so the empty message can show
    // briefly before the files appear.
    val artifacts = chatRepository.artifacts.collectAsState(emptyList()).value
    Scaffold(
        topBar = { BackTopBar("文件", onBack) },
    ) { padding ->
        if (artifacts.isEmpty()) Text("工具还没有生成文件", Modifier.padding(padding))
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            items(artifacts) { a ->
                ListItem(
                    headlineContent = { Text(a.displayName) },
                    supportingContent = { Text("${a.mimeType} · ${a.sizeBytes} 字节") },
                    trailingContent = {
                        Row {
                            TextButton({ openArtifactFile(context, a.filePath, a.mimeType, false) }) { Text("打开") }
                            TextButton({ openArtifactFile(context, a.filePath, a.mimeType, true) }) { Text("分享") }
                        }
                    },
                )
            }
        }
    }
}
