/*
 * Holds one video Uri and converts it to Base64 through the view model when invoked.
 */
package com.welritor.openkiwi.ui.chat

import android.net.Uri

internal class VideoBase64Task(private val viewModel: ChatViewModel, private val videoUri: Uri) {
    suspend operator fun invoke(): String? =
        viewModel.uriToVideoBase64(viewModel.appContext, videoUri)
}
