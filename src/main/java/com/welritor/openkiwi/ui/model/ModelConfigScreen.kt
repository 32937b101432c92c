package com.welritor.openkiwi.ui.model

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.welritor.openkiwi.core.model.ModelManager

/** The saved model configs: list, add, edit, delete, set default. */
class ModelConfigViewModel(private val modelManager: ModelManager) : ViewModel() {
    class Factory(private val modelManager: ModelManager) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ModelConfigViewModel(modelManager) as T
    }
}

@Composable
fun ModelConfigScreen(viewModel: ModelConfigViewModel, onBack: () -> Unit) {
    TODO("Model configs: list, add, edit, delete and choose the default model")
}
