/*
 * Shows the voice settings and plays synthesized speech for the latest chat reply. The wake
 * settings are copied from preference flows into local state. The TTS address, app id and token
 * use the Flow-based PrefField defined here, which reads each value once and saves every edit. The
 * read-aloud button fetches the last reply from the chat repository, asks volcanoTts for audio and
 * plays it through playAudio. It then writes either a progress line or an error into status.
 */
package com.welritor.openkiwi.ui.settings

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.welritor.openkiwi.di.AppContainer
import com.welritor.openkiwi.ui.components.BackTopBar
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.io.File

/**
 * Every call writes the audio to the same file in the cache directory, replacing the previous
 * audio, then plays it from that path. prepare is synchronous, so the call blocks until the player
 * is ready. The player releases itself when playback completes and is returned to the caller.
 */
internal fun playAudio(context: Context, audio: ByteArray) = MediaPlayer().apply {
    setDataSource(File(context.cacheDir, "tts.wav").apply { writeBytes(audio) }.path)
    setOnCompletionListener { it.release() }
    prepare()
    start()
}

/** Voice: wake on/off and the wake word, the Volcano TTS settings, and reading the last reply aloud. */
@Composable
fun VoiceScreen(container: AppContainer, onBack: () -> Unit) {
    val prefs = container.userPreferences
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val wakeEnabled = remember { mutableStateOf(false) }
    val wakeWord = remember { mutableStateOf("") }
    var status by remember { mutableStateOf("") }
    // Two separate effects keyed on Unit each collect one flow for as long as the screen is shown.
    LaunchedEffect(Unit) { prefs.voiceWakeEnabled.collect(VoiceWakeEnabledCollector(wakeEnabled)) }
    LaunchedEffect(Unit) { prefs.voiceWakeWord.collect(WakeWordCollector(wakeWord)) }
    Scaffold(
        topBar = { BackTopBar("语音", onBack) },
    ) { padding ->
        Column(Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState())) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("语音唤醒", Modifier.weight(1f))
                // The switch does not set wakeEnabled itself; it moves when the saved value comes
                // back through the collector.
                Switch(wakeEnabled.value, { on -> scope.launch { SetVoiceWakeEnabledAction(prefs, on).invoke(this) } })
            }
            OutlinedTextField(
                wakeWord.value, { wakeWord.value = it; scope.launch { SetVoiceWakeWordAction(prefs, it).invoke(this) } },
                label = { Text("唤醒词") },
            )
            PrefField("语音合成地址", prefs.ttsUrl) { prefs.setTtsUrl(it) }
            PrefField("App ID", prefs.ttsAppId) { prefs.setTtsAppId(it) }
            PrefField("Access Token", prefs.ttsToken) { prefs.setTtsToken(it) }
            Button({
                scope.launch {
                    // No reply gives the no-reply text. A failure in synthesis or playback gives
                    // the exception message, or its toString when the message is null. A
                    // 12-character reply that starts playing shows the reading text with 12.
                    status = container.chatRepository.lastReply()?.let { text ->
                        runCatching { playAudio(context, container.volcanoTts.synthesize(text)); "正在朗读（${text.length} 字）" }
                            .getOrElse { it.message ?: it.toString() }
                    } ?: "还没有可朗读的回复"
                }
            }) { Text("朗读最后一条回复") }
            Text(status)
        }
    }
}

@Composable
internal fun PrefField(label: String, value: Flow<String>, save: suspend (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // null means the first value has not loaded yet. Until then the field stays empty and
    // disabled, so the loaded value cannot overwrite typing.
    var text by remember { mutableStateOf<String?>(null) }
    // Only the first emission is read; later changes to the flow do not reach the field.
    LaunchedEffect(Unit) { text = value.first() }
    OutlinedTextField(text ?: "", { text = it; scope.launch { save(it) } }, label = { Text(label) }, enabled = text != null)
}
