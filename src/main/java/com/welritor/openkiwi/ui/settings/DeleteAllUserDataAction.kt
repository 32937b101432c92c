/*
 * Deletes all user data through a PrivacyManager built on the app container's database, then
 * lowers the delete-confirmation flag.
 */
package com.welritor.openkiwi.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.welritor.openkiwi.OpenKiwiApp
import com.welritor.openkiwi.core.security.PrivacyManager
import kotlinx.coroutines.CoroutineScope

internal class DeleteAllUserDataAction(private val context: Context, private val showDeleteConfirm: MutableState<Boolean>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val privacy = PrivacyManager(context, OpenKiwiApp.getInstance().container.database)
        privacy.deleteAllUserData()
        // This runs only after deleteAllUserData returns, so the flag stays raised if deletion
        // throws.
        showDeleteConfirm.value = false
    }
}
