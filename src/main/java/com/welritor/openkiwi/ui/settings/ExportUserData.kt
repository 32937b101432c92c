package com.welritor.openkiwi.ui.settings

import android.content.Context
import android.widget.Toast
import com.welritor.openkiwi.OpenKiwiApp
import com.welritor.openkiwi.core.security.PrivacyManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Toast needs a Looper thread, so the toast is shown on the main thread.
 */
internal suspend fun exportUserData(context: Context) {
    val privacyManager = PrivacyManager(
        context = context,
        database = OpenKiwiApp.getInstance().container.database,
    )
    val file = privacyManager.exportAllUserData()
    withContext(Dispatchers.Main) { Toast.makeText(context, "已导出到: ${file.absolutePath}", Toast.LENGTH_LONG).show() }
}
