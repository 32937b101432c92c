package com.welritor.openkiwi.ui.chat

import android.net.Uri

/**
 * Read file content from URI.
 */
fun ChatViewModel.readFileContentOf(fileUri: Uri): String = readFileContent(appContext, fileUri)
