/*
 * Keeps the user's settings as key-value pairs in one on-disk Preferences DataStore named
 * "settings", and exposes each setting as a Flow plus a suspend setter. Every Flow comes from the
 * same `dataStore.data` stream, so any edit makes every collector of every setting receive a value
 * again. Each setter makes one `edit` call, which DataStore runs as one atomic read-modify-write
 * on disk. Only some readers here fill in a default when a key has never been written; the others
 * are built with helper flows that supply their own handling. `all` and `clear` act on the whole
 * store at once.
 */
package com.welritor.openkiwi.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * The `preferencesDataStore` delegate makes one DataStore for the "settings" file. DataStore does
 * not allow two active instances for the same file in one process, so this must stay the only
 * place that opens it.
 */
private val Context.settingsStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/** The user's settings, in one DataStore. */
class UserPreferences(context: Context) {
    // Going through `applicationContext` binds the store to the application rather than to
    // whatever Activity or service built this object.
    private val dataStore = context.applicationContext.settingsStore
    // A getter that hands back the store's shared data stream. Each Flow below collects it on its
    // own: it first reads the stored values, then emits again after every edit.
    private val data: Flow<Preferences> get() = dataStore.data

    // Readers built with `map` fall back to a literal default while the key is absent. Because the
    // source emits on a change to any key, these flows can repeat the same value; for example,
    // editing `language` makes `themeMode` emit "system" again if no theme is stored.
    val themeMode: Flow<String> = data.map { it[KEY_THEME_MODE] ?: "system" }
    val fontFamily: Flow<String> = data.map { it[KEY_FONT_FAMILY] ?: "default" }
    val accentColor: Flow<String> = data.map { it[KEY_ACCENT_COLOR] ?: "green" }
    val language: Flow<String> = data.map { it[KEY_LANGUAGE] ?: "zh" }
    val defaultModelId: Flow<String> = StringPreferenceFlow(data, KEY_DEFAULT_MODEL_ID)
    val enableStreaming: Flow<Boolean> = BooleanPreferenceFlow(data, KEY_ENABLE_STREAMING, true)
    // Defaults to 20 when nothing is stored; any Int written by `setMaxContextMessages` is kept as
    // given, with no range check here.
    val maxContextMessages: Flow<Int> = data.map { it[KEY_MAX_CONTEXT_MESSAGES] ?: 20 }
    val confirmDangerousOps: Flow<Boolean> = BooleanPreferenceFlow(data, KEY_CONFIRM_DANGEROUS_OPS, true)
    val enableAuditLog: Flow<Boolean> = BooleanPreferenceFlow(data, KEY_ENABLE_AUDIT_LOG, true)
    val dynamicToolRetrieval: Flow<Boolean> = BooleanPreferenceFlow(data, KEY_DYNAMIC_TOOL_RETRIEVAL, false)
    val clipboardMonitorEnabled: Flow<Boolean> = BooleanPreferenceFlow(data, KEY_CLIPBOARD_MONITOR, false)
    val setupCompleted: Flow<Boolean> = SetupCompletedFlow(data)
    val feishuAppId: Flow<String> = StringPreferenceFlow(data, KEY_FEISHU_APP_ID)
    val feishuAppSecret: Flow<String> = flow { data.collect(FeishuAppSecretCollector(this)) }
    val feishuEncryptKey: Flow<String> = StringPreferenceFlow(data, KEY_FEISHU_ENCRYPT_KEY)
    val feishuVerificationToken: Flow<String> = StringPreferenceFlow(data, KEY_FEISHU_VERIFICATION_TOKEN)
    val feishuDirectLongConnection: Flow<Boolean> = BooleanPreferenceFlow(data, KEY_FEISHU_DIRECT_LONG_CONNECTION, false)
    // The default here is the base address that `FeishuApiClient.authenticate` builds its token
    // URL on after trimming trailing slashes.
    val feishuBaseUrl: Flow<String> = data.map { it[KEY_FEISHU_BASE_URL] ?: "https://open.feishu.cn" }
    val notificationProcessing: Flow<Boolean> = BooleanPreferenceFlow(data, KEY_NOTIFICATION_PROCESSING, false)
    val notificationModelId: Flow<String> = StringPreferenceFlow(data, KEY_NOTIFICATION_MODEL_ID)
    val notifAutoReply: Flow<Boolean> = BooleanPreferenceFlow(data, KEY_NOTIF_AUTO_REPLY, false)
    val notifAutoReplyPackages: Flow<String> = StringPreferenceFlow(data, KEY_NOTIF_AUTO_REPLY_PACKAGES)
    val notifAutoReplyTemplate: Flow<String> = StringPreferenceFlow(data, KEY_NOTIF_AUTO_REPLY_TEMPLATE)
    val notifAutoForward: Flow<Boolean> = BooleanPreferenceFlow(data, KEY_NOTIF_AUTO_FORWARD, false)
    val voiceWakeEnabled: Flow<Boolean> = BooleanPreferenceFlow(data, KEY_VOICE_WAKE_ENABLED, false)
    val voiceWakeWord: Flow<String> = StringPreferenceFlow(data, KEY_VOICE_WAKE_WORD)
    val webSearchUrl: Flow<String> = StringPreferenceFlow(data, KEY_WEB_SEARCH_URL)
    val ttsUrl: Flow<String> = StringPreferenceFlow(data, KEY_TTS_URL)
    val ttsAppId: Flow<String> = StringPreferenceFlow(data, KEY_TTS_APP_ID)
    val ttsToken: Flow<String> = StringPreferenceFlow(data, KEY_TTS_TOKEN)

    // Each setter suspends until its single edit transaction has been written. Concurrent setters
    // run one after another, never interleaved, so two quick calls end with the later value.
    suspend fun setThemeMode(mode: String) { dataStore.edit { it.setThemeMode(mode) } }
    suspend fun setFontFamily(font: String) { dataStore.edit { setFontFamily(it, font) } }
    suspend fun setAccentColor(color: String) { dataStore.edit { it.accentColorEdit(color) } }
    suspend fun setLanguage(language: String) { dataStore.edit { it.setString(KEY_LANGUAGE, language) } }
    suspend fun setDefaultModelId(id: String) { dataStore.edit { it.defaultModelIdEdit(id) } }
    suspend fun setEnableStreaming(enable: Boolean) { dataStore.edit { setEnableStreaming(it, enable) } }
    suspend fun setMaxContextMessages(max: Int) { dataStore.edit { setMaxContextMessages(it, max) } }
    suspend fun setConfirmDangerousOps(confirm: Boolean) { dataStore.edit { it.confirmDangerousOpsEdit(confirm) } }
    suspend fun setEnableAuditLog(enable: Boolean) { dataStore.edit { setEnableAuditLog(it, enable) } }
    suspend fun setDynamicToolRetrieval(enabled: Boolean) { dataStore.edit { it.dynamicToolRetrievalEdit(enabled) } }
    suspend fun setClipboardMonitorEnabled(enabled: Boolean) { dataStore.edit { it.clipboardMonitorEdit(enabled) } }
    suspend fun setSetupCompleted(completed: Boolean) { dataStore.edit { it.setSetupCompleted(completed) } }
    suspend fun setFeishuAppId(id: String) { dataStore.edit { setFeishuAppId(it, id) } }
    suspend fun setFeishuAppSecret(secret: String) { dataStore.edit { setFeishuAppSecret(it, secret) } }
    suspend fun setFeishuEncryptKey(key: String) { dataStore.edit { setFeishuEncryptKey(it, key) } }
    suspend fun setFeishuVerificationToken(token: String) { dataStore.edit { setFeishuVerificationToken(it, token) } }
    suspend fun setFeishuDirectLongConnection(enabled: Boolean) { dataStore.edit { setFeishuDirectLongConnection(it, enabled) } }
    suspend fun setFeishuBaseUrl(url: String) { dataStore.edit { it.setString(KEY_FEISHU_BASE_URL, url) } }
    suspend fun setNotificationProcessing(enabled: Boolean) { dataStore.edit { it.setNotificationProcessing(enabled) } }
    suspend fun setNotificationModelId(id: String) { dataStore.edit { it.setNotificationModelId(id) } }
    suspend fun setNotifAutoReplyEnabled(enabled: Boolean) { dataStore.edit { setNotifAutoReplyEnabled(it, enabled) } }
    suspend fun setNotifAutoReplyPackages(csv: String) { dataStore.edit { setNotifAutoReplyPackages(it, csv) } }
    suspend fun setNotifAutoReplyTemplate(template: String) { dataStore.edit { it.setNotifAutoReplyTemplate(template) } }
    suspend fun setNotificationAutoForward(enabled: Boolean) { dataStore.edit { it.setNotificationAutoForward(enabled) } }
    suspend fun setVoiceWakeEnabled(enabled: Boolean) { dataStore.edit { it.setVoiceWakeEnabled(enabled) } }
    suspend fun setVoiceWakeWord(word: String) { dataStore.edit { it.setVoiceWakeWord(word) } }
    suspend fun setWebSearchUrl(url: String) { dataStore.edit { it.setString(KEY_WEB_SEARCH_URL, url) } }
    suspend fun setTtsUrl(url: String) { dataStore.edit { it.setString(KEY_TTS_URL, url) } }
    suspend fun setTtsAppId(id: String) { dataStore.edit { it.setString(KEY_TTS_APP_ID, id) } }
    suspend fun setTtsToken(token: String) { dataStore.edit { it.setString(KEY_TTS_TOKEN, token) } }

    // Takes one snapshot with `first()` and returns the raw stored values keyed by key name, such
    // as "theme_mode", typed String, Boolean or Int as written. Keys that were never set are
    // missing from the map, because the defaults of the reader flows are not applied here.
    suspend fun all(): Map<String, Any> = data.first().asMap().mapKeys { it.key.name }

    // Removes every key in one transaction; after that, the `map`-based readers emit their
    // defaults, for example `accentColor` gives "green".
    suspend fun clear() { dataStore.edit { it.clear() } }

    // The name strings are the identifiers stored on disk, so renaming one orphans the saved
    // value. Each name must also keep its type (string, boolean or int), because reading a key
    // back under another type than it was stored with fails.
    companion object {
        val KEY_THEME_MODE = stringPreferencesKey("theme_mode")
        val KEY_FONT_FAMILY = stringPreferencesKey("font_family")
        val KEY_ACCENT_COLOR = stringPreferencesKey("accent_color")
        val KEY_LANGUAGE = stringPreferencesKey("language")
        val KEY_DEFAULT_MODEL_ID = stringPreferencesKey("default_model_id")
        val KEY_ENABLE_STREAMING = booleanPreferencesKey("enable_streaming")
        val KEY_MAX_CONTEXT_MESSAGES = intPreferencesKey("max_context_messages")
        val KEY_CONFIRM_DANGEROUS_OPS = booleanPreferencesKey("confirm_dangerous_ops")
        val KEY_ENABLE_AUDIT_LOG = booleanPreferencesKey("enable_audit_log")
        val KEY_DYNAMIC_TOOL_RETRIEVAL = booleanPreferencesKey("dynamic_tool_retrieval")
        val KEY_CLIPBOARD_MONITOR = booleanPreferencesKey("clipboard_monitor")
        val KEY_SETUP_COMPLETED = booleanPreferencesKey("setup_completed")
        val KEY_FEISHU_APP_ID = stringPreferencesKey("feishu_app_id")
        val KEY_FEISHU_APP_SECRET = stringPreferencesKey("feishu_app_secret")
        val KEY_FEISHU_ENCRYPT_KEY = stringPreferencesKey("feishu_encrypt_key")
        val KEY_FEISHU_VERIFICATION_TOKEN = stringPreferencesKey("feishu_verification_token")
        val KEY_FEISHU_DIRECT_LONG_CONNECTION = booleanPreferencesKey("feishu_direct_long_connection")
        val KEY_FEISHU_BASE_URL = stringPreferencesKey("feishu_base_url")
        val KEY_NOTIFICATION_PROCESSING = booleanPreferencesKey("notification_processing")
        val KEY_NOTIFICATION_MODEL_ID = stringPreferencesKey("notification_model_id")
        val KEY_NOTIF_AUTO_REPLY = booleanPreferencesKey("notif_auto_reply")
        val KEY_NOTIF_AUTO_REPLY_PACKAGES = stringPreferencesKey("notif_auto_reply_packages")
        val KEY_NOTIF_AUTO_REPLY_TEMPLATE = stringPreferencesKey("notif_auto_reply_template")
        val KEY_NOTIF_AUTO_FORWARD = booleanPreferencesKey("notif_auto_forward")
        val KEY_VOICE_WAKE_ENABLED = booleanPreferencesKey("voice_wake_enabled")
        val KEY_VOICE_WAKE_WORD = stringPreferencesKey("voice_wake_word")
        val KEY_WEB_SEARCH_URL = stringPreferencesKey("web_search_url")
        val KEY_TTS_URL = stringPreferencesKey("tts_url")
        val KEY_TTS_APP_ID = stringPreferencesKey("tts_app_id")
        val KEY_TTS_TOKEN = stringPreferencesKey("tts_token")
    }
}
