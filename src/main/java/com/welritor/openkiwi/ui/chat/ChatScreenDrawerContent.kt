/*
 * Builds the chat screen's session drawer by reading session and UI state and wrapping view-model
 * actions and navigation callbacks into remembered lambdas for SessionDrawer. The State values are
 * read inside Content, so a new session list, a changed current session id or a new pending note
 * count recomposes the drawer. Session actions call the view model directly and then start closing
 * the drawer without waiting for it. Navigation actions run in a coroutine that waits for the
 * close before navigating. All coroutines run in the caller-supplied scope, so cancelling that
 * scope stops any close or navigation still in progress.
 */
package com.welritor.openkiwi.ui.chat

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.welritor.openkiwi.data.local.entity.SessionEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Takes state holders rather than plain values so that reads happen inside Content's composition
 * and stay tracked. Every property is a val, so the lambdas built in Content always see the same
 * view model, scope and drawerState for a given instance.
 */
internal class ChatScreenDrawerContent(
        private val viewModel: ChatViewModel,
        private val scope: CoroutineScope,
        private val onNavigateToSettings: () -> Unit,
        private val onNavigateToTasks: () -> Unit,
        private val onNavigateToMemory: () -> Unit,
        private val onNavigateToSkills: () -> Unit,
        private val onNavigateToDevices: () -> Unit,
        private val onNavigateToAuditLog: () -> Unit,
        private val onNavigateToTerminal: () -> Unit,
        private val onNavigateToVoice: () -> Unit,
        private val onNavigateToNotes: () -> Unit,
        private val onNavigateToTools: () -> Unit,
        private val onNavigateToArtifacts: () -> Unit,
        private val onNavigateToSchedule: () -> Unit,
        private val onNavigateToRecipes: () -> Unit,
        private val onNavigateToMcp: () -> Unit,
        private val onNavigateToWorkspace: () -> Unit,
        private val onNavigateToCanvas: () -> Unit,
        private val sessionsState: State<List<SessionEntity>>,
        private val uiState: State<ChatUiState>,
        private val drawerState: DrawerState,
        private val pendingNoteCount: State<Int>
) {
        /**
         * Turns the stored state and callbacks into SessionDrawer arguments on each composition.
         * The lambdas are built with remember so SessionDrawer gets the same instances across
         * recompositions while their keys stay equal. That lets Compose skip its unchanged parts.
         */
        @Composable
        fun Content() {
                // Reading .value here subscribes this composition to sessionsState, so any new
                // list, including an empty one, recomposes the drawer.
                val sessions = sessionsState.value
                val currentSessionId = uiState.value.currentSessionId
                // Keyed on viewModel and scope, so this lambda is rebuilt only when one of them
                // changes. drawerState is not a key, but it is a val property and cannot change
                // for this instance.
                val onSwitchSession =
                        remember(viewModel, scope) {
                                { id: String ->
                                        viewModel.switchSession(id)
                                        // Launched after switchSession returns, so the switch is
                                        // requested before the close animation starts, and the
                                        // lambda does not wait for the close to finish.
                                        scope.launch { drawerState.close() }
                                        // Without this, launch's Job would be the last expression,
                                        // and the lambda would have the type (String) -> Job
                                        // instead of (String) -> Unit.
                                        Unit
                                }
                        }
                // Deleting leaves the drawer open, so the user can keep working in the list. Only
                // viewModel is a key because this lambda captures no scope.
                val onDeleteSession =
                        remember(viewModel) { { id: String -> viewModel.deleteSession(id) } }
                val onNewSession =
                        remember(viewModel, scope) {
                                {
                                        // Creates the session first and then closes the drawer, in
                                        // the same order as onSwitchSession.
                                        viewModel.createNewSession()
                                        scope.launch { drawerState.close() }
                                        Unit
                                }
                        }

                // Each navigation entry closes the drawer before navigating.
                val onSettings =
                        remember(scope, onNavigateToSettings) {
                                {
                                        // DrawerState.close suspends until the close animation
                                        // ends, so navigation runs only after the drawer is fully
                                        // shut. If the close is cancelled, for example by a new
                                        // drawer animation or by cancelling the scope, close
                                        // throws CancellationException and onNavigateToSettings
                                        // never runs.
                                        scope.launch {
                                                drawerState.close()
                                                onNavigateToSettings()
                                        }
                                        // Makes the lambda return Unit instead of the launched
                                        // Job, so it fits SessionDrawer's () -> Unit parameter.
                                        // The same applies to every navigation lambda below.
                                        Unit
                                }
                        }
                // The navigation callback is a remember key, so passing a new function instance
                // rebuilds this lambda, and it never calls a stale callback.
                val onTasks =
                        remember(scope, onNavigateToTasks) {
                                {
                                        scope.launch {
                                                drawerState.close()
                                                onNavigateToTasks()
                                        }
                                        Unit
                                }
                        }
                val onMemory =
                        remember(scope, onNavigateToMemory) {
                                {
                                        scope.launch {
                                                drawerState.close()
                                                onNavigateToMemory()
                                        }
                                        Unit
                                }
                        }
                val onSkills =
                        remember(scope, onNavigateToSkills) {
                                {
                                        scope.launch {
                                                drawerState.close()
                                                onNavigateToSkills()
                                        }
                                        Unit
                                }
                        }
                // The same close-then-navigate pattern applies here. Tapping twice quickly starts
                // two coroutines, and each one navigates after its own close returns.
                val onDevices =
                        remember(scope, onNavigateToDevices) {
                                {
                                        scope.launch {
                                                drawerState.close()
                                                onNavigateToDevices()
                                        }
                                        Unit
                                }
                        }
                val onAuditLog =
                        remember(scope, onNavigateToAuditLog) {
                                {
                                        scope.launch {
                                                drawerState.close()
                                                onNavigateToAuditLog()
                                        }
                                        Unit
                                }
                        }

                // Follows the same pattern as the entries above. Only the target callback changes,
                // and it is both a remember key and the call made after close.
                val onTerminal =
                        remember(scope, onNavigateToTerminal) {
                                {
                                        scope.launch {
                                                drawerState.close()
                                                onNavigateToTerminal()
                                        }
                                        Unit
                                }
                        }
                val onVoice =
                        remember(scope, onNavigateToVoice) {
                                {
                                        scope.launch {
                                                drawerState.close()
                                                onNavigateToVoice()
                                        }
                                        Unit
                                }
                        }
                // The pending note count shown beside this entry comes from pendingNoteCount, not
                // from this lambda. Navigating to notes does not change that count here.
                val onNotes =
                        remember(scope, onNavigateToNotes) {
                                {
                                        scope.launch {
                                                drawerState.close()
                                                onNavigateToNotes()
                                        }
                                        Unit
                                }
                        }
                val onTools =
                        remember(scope, onNavigateToTools) {
                                {
                                        scope.launch {
                                                drawerState.close()
                                                onNavigateToTools()
                                        }
                                        Unit
                                }
                        }
                // The close-then-navigate order matters for every entry. If navigation ran first,
                // the drawer could still be animating over the new screen.
                val onArtifacts =
                        remember(scope, onNavigateToArtifacts) {
                                {
                                        scope.launch {
                                                drawerState.close()
                                                onNavigateToArtifacts()
                                        }
                                        Unit
                                }
                        }
                val onSchedule =
                        remember(scope, onNavigateToSchedule) {
                                {
                                        scope.launch {
                                                drawerState.close()
                                                onNavigateToSchedule()
                                        }
                                        Unit
                                }
                        }
                val onRecipes =
                        remember(scope, onNavigateToRecipes) {
                                {
                                        scope.launch {
                                                drawerState.close()
                                                onNavigateToRecipes()
                                        }
                                        Unit
                                }
                        }
                // Same pattern again. Each entry keeps its own remember key, so changing one
                // callback rebuilds only its own lambda.
                val onMcp =
                        remember(scope, onNavigateToMcp) {
                                {
                                        scope.launch {
                                                drawerState.close()
                                                onNavigateToMcp()
                                        }
                                        Unit
                                }
                        }
                val onWorkspace =
                        remember(scope, onNavigateToWorkspace) {
                                {
                                        scope.launch {
                                                drawerState.close()
                                                onNavigateToWorkspace()
                                        }
                                        Unit
                                }
                        }
                // This is the last navigation entry and follows the same close-then-navigate
                // sequence through the shared scope.
                val onCanvas =
                        remember(scope, onNavigateToCanvas) {
                                {
                                        scope.launch {
                                                drawerState.close()
                                                onNavigateToCanvas()
                                        }
                                        Unit
                                }
                        }

                // pendingNoteCount.value is read here rather than earlier, which still happens
                // during Content's composition, so a change to the count recomposes and updates
                // the drawer.
                SessionDrawer(
                        sessions = sessions,
                        currentSessionId = currentSessionId,
                        onSwitchSession = onSwitchSession,
                        onDeleteSession = onDeleteSession,
                        onNewSession = onNewSession,
                        onSettings = onSettings,
                        onTasks = onTasks,
                        onMemory = onMemory,
                        onSkills = onSkills,
                        onDevices = onDevices,
                        onAuditLog = onAuditLog,
                        onTerminal = onTerminal,
                        onVoice = onVoice,
                        onNotes = onNotes,
                        onTools = onTools,
                        onArtifacts = onArtifacts,
                        onSchedule = onSchedule,
                        onRecipes = onRecipes,
                        onMcp = onMcp,
                        onWorkspace = onWorkspace,
                        onCanvas = onCanvas,
                        pendingNoteCount = pendingNoteCount.value
                )
        }
}
