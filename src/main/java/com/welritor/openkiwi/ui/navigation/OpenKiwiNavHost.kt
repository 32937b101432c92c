package com.welritor.openkiwi.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.welritor.openkiwi.di.AppContainer
import com.welritor.openkiwi.ui.artifacts.ArtifactsScreen
import com.welritor.openkiwi.ui.chat.ChatScreen
import com.welritor.openkiwi.ui.settings.PluginScreen
import com.welritor.openkiwi.ui.note.NoteScreen
import com.welritor.openkiwi.ui.note.NoteViewModel
import com.welritor.openkiwi.ui.schedule.ScheduleScreen
import com.welritor.openkiwi.ui.settings.RecipesScreen
import com.welritor.openkiwi.ui.settings.VoiceScreen
import com.welritor.openkiwi.ui.tool.ToolScreen
import com.welritor.openkiwi.ui.tool.ToolViewModel

const val REOPEN_DRAWER_KEY = "reopen_drawer"

/** Goes back from a drawer screen to the chat and reopens the drawer there. */
fun NavHostController.backAndReopenDrawer() {
    previousBackStackEntry?.savedStateHandle?.set(REOPEN_DRAWER_KEY, true)
    popBackStack()
}

/** The app's navigation graph: the chat first, one route per drawer entry, and the model configs. */
@Composable
fun OpenKiwiNavHost(container: AppContainer, navController: NavHostController = rememberNavController()) {
    NavHost(navController = navController, startDestination = "chat") {
        composable("chat") { entry ->
            val reopenDrawer by entry.savedStateHandle.getStateFlow(REOPEN_DRAWER_KEY, false).collectAsState()
            ChatScreen(
                container = container,
                onNavigate = { route -> navController.navigate(route) },
                reopenDrawer = reopenDrawer,
                onDrawerReopened = { entry.savedStateHandle[REOPEN_DRAWER_KEY] = false },
            )
        }
        composable("settings") { with(SettingsDestination(navController)) { Content(it) } }
        composable("model_config") { with(ModelConfigDestination(container, navController)) { Content(it) } }
        composable("tasks") { with(TaskDestination(container, navController)) { Content(it) } }
        composable("memory") { MemoryRouteContent(container, navController) }
        composable("skills") { SkillsRouteContent(container, navController) }
        composable("plugins") { PluginScreen(container.pluginManager, container.pluginLoader, onBack = { navController.popBackStack() }) }
        composable("devices") { DeviceRouteContent(container, navController) }
        composable("audit_log") { AuditLogRouteContent(container, navController) }
        composable("terminal") { TerminalRouteContent(container, navController) }
        composable("mcp") { with(McpSettingsDestination(container, navController)) { Content(it) } }
        composable("workspace") { with(WorkspaceDestination(container, navController)) { Content(it) } }
        composable("canvas") { with(CanvasDestination(navController)) { Content(it) } }
        composable("voice") { VoiceScreen(container, onBack = { navController.backAndReopenDrawer() }) }
        composable("notes") {
            val vm: NoteViewModel = viewModel(factory = NoteViewModel.Factory(container.database.noteDao()))
            NoteScreen(vm, onBack = { navController.backAndReopenDrawer() })
        }
        composable("tools") {
            val vm: ToolViewModel = viewModel(factory = ToolViewModel.Factory(container.toolRegistry, container.customTools))
            ToolScreen(vm, onBack = { navController.backAndReopenDrawer() })
        }
        composable("artifacts") { ArtifactsScreen(container.chatRepository, onBack = { navController.backAndReopenDrawer() }) }
        composable("schedule") {
            ScheduleScreen(container.database.scheduledPromptDao(), container.chatRepository, onBack = { navController.backAndReopenDrawer() })
        }
        composable("recipes") {
            RecipesScreen(container.userPreferences, container.modelManager, onBack = { navController.backAndReopenDrawer() })
        }
    }
}
