package com.welritor.openkiwi.ui.chat

import android.net.Uri

/**
 * Extract original filename from URI.
 */
fun ChatViewModel.resolveFileName(fileUri: Uri): String = getFileName(appContext, fileUri)
