package com.welritor.openkiwi.ui.settings

import android.content.Context
import android.widget.Toast
import com.welritor.openkiwi.OpenKiwiApp
import com.welritor.openkiwi.core.security.PrivacyManager

/**
 * Toast needs a Looper thread, so resume this on the main thread.
 */
internal suspend fun exportUserData(context: Context) {
    val privacyManager = PrivacyManager(
        context = context,
        database = OpenKiwiApp.getInstance().container.database,
    )
    val file = privacyManager.exportAllUserData()
    Toast.makeText(context, "已导出到: ${file.absolutePath}", Toast.LENGTH_LONG).show()
}
