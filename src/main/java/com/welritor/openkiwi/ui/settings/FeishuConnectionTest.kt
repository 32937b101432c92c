/*
 * Tests Feishu credentials by authenticating with the app ID and secret currently held in Compose
 * state, then reports the outcome through shared states: a connected flag, a user-facing message
 * and a testing flag that is cleared at the end.
 */
package com.welritor.openkiwi.ui.settings

import android.util.Log
import androidx.compose.runtime.MutableState
import com.welritor.openkiwi.network.FeishuApiClient
import com.welritor.openkiwi.network.FeishuConfig

class FeishuConnectionTest(
    private val feishuClient: FeishuApiClient,
    private val feishuAppId: MutableState<String>,
    private val feishuAppSecret: MutableState<String>,
    private val isConnected: MutableState<Boolean>,
    private val testResult: MutableState<String>,
    private val isTesting: MutableState<Boolean>,
) {
    suspend fun testConnection() {
        // The start time lets both outcome logs report elapsed time; for example, a start at 1000
        // and a finish at 1250 logs 250ms.
        val testStartedAt = System.currentTimeMillis()
        Log.i("FeishuSettings", "test connection start on ${Thread.currentThread().name}")
        try {
            val result = feishuClient.authenticate(
                FeishuConfig(feishuAppId.value, feishuAppSecret.value)
            )
            result.fold(
                onSuccess = {
                    isConnected.value = true
                    testResult.value = "连接成功"
                    Log.i("FeishuSettings", "test connection success in ${System.currentTimeMillis() - testStartedAt}ms")
                },
                onFailure = { error ->
                    isConnected.value = false
                    testResult.value = "连接失败: ${error.message}"
                    Log.e("FeishuSettings", "test connection failed in ${System.currentTimeMillis() - testStartedAt}ms: ${error.message}", error)
                },
            )
        } finally {
            // This runs even if authenticate throws, so the testing flag never stays raised; a
            // thrown error skips fold, so isConnected and testResult keep their earlier values.
            isTesting.value = false
        }
    }
}
