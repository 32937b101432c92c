/*
 * Holds one image Uri and converts it to Base64 through the view model when invoked.
 */
package com.welritor.openkiwi.ui.chat

import android.net.Uri

internal class ImageBase64Task(private val viewModel: ChatViewModel, private val imageUri: Uri) {
    suspend operator fun invoke(): String? =
        viewModel.uriToBase64(viewModel.appContext, imageUri)
}
