package com.welritor.openkiwi.ui.model

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welritor.openkiwi.core.model.ModelConfig
import com.welritor.openkiwi.core.model.ModelManager
import com.welritor.openkiwi.ui.components.BackTopBar
import java.util.UUID
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

private val TEXT_FIELDS = linkedMapOf(
    "id" to "ID", "name" to "名称", "apiBaseUrl" to "API 地址", "apiKey" to "API 密钥", "modelName" to "模型名称",
    "maxTokens" to "最大输出 Token", "temperature" to "温度", "topP" to "Top P", "frequencyPenalty" to "频率惩罚",
    "presencePenalty" to "存在惩罚", "timeoutSeconds" to "超时（秒）", "maxRetries" to "最大重试次数",
    "proxyHost" to "代理主机", "proxyPort" to "代理端口", "sceneTags" to "场景标签（逗号分隔）",
    "reasoningEffort" to "推理强度", "maxToolIterations" to "最大工具轮数",
)

private val SWITCHES = linkedMapOf(
    "isDefault" to "默认模型", "supportsVision" to "支持图像", "supportsTools" to "支持工具",
    "supportsStreaming" to "支持流式输出", "isSmallModel" to "小模型", "includeWebSearchTool" to "提供网页搜索工具",
    "webSearchExclusive" to "只用网页搜索",
)

private fun ModelConfig.toForm(): Map<String, String> = mapOf(
    "id" to id, "name" to name, "apiBaseUrl" to apiBaseUrl, "apiKey" to apiKey, "modelName" to modelName,
    "maxTokens" to "$maxTokens", "temperature" to "$temperature", "topP" to "$topP",
    "frequencyPenalty" to "$frequencyPenalty", "presencePenalty" to "$presencePenalty",
    "timeoutSeconds" to "$timeoutSeconds", "maxRetries" to "$maxRetries", "proxyHost" to proxyHost.orEmpty(),
    "proxyPort" to proxyPort?.toString().orEmpty(), "isDefault" to "$isDefault", "supportsVision" to "$supportsVision",
    "supportsTools" to "$supportsTools", "supportsStreaming" to "$supportsStreaming",
    "sceneTags" to sceneTags.joinToString(", "), "reasoningEffort" to reasoningEffort, "isSmallModel" to "$isSmallModel",
    "includeWebSearchTool" to "$includeWebSearchTool", "webSearchExclusive" to "$webSearchExclusive",
    "providerType" to providerType, "maxToolIterations" to "$maxToolIterations",
)

private fun formToConfig(form: Map<String, String>): ModelConfig {
    fun text(key: String) = form[key].orEmpty().trim()
    fun required(key: String) = text(key).ifEmpty { throw IllegalArgumentException("${TEXT_FIELDS[key]}不能为空") }
    fun <T> number(key: String, parse: (String) -> T?): T =
        parse(text(key)) ?: throw IllegalArgumentException("${TEXT_FIELDS[key]}不是有效的数字")
    fun int(key: String) = number(key, String::toIntOrNull)
    fun double(key: String) = number(key, String::toDoubleOrNull)
    fun flag(key: String) = form[key] == "true"
    return ModelConfig(
        id = text("id").ifEmpty { UUID.randomUUID().toString() }, name = required("name"),
        apiBaseUrl = required("apiBaseUrl"), apiKey = text("apiKey"), modelName = required("modelName"),
        maxTokens = int("maxTokens"), temperature = double("temperature"), topP = double("topP"),
        frequencyPenalty = double("frequencyPenalty"), presencePenalty = double("presencePenalty"),
        timeoutSeconds = int("timeoutSeconds"), maxRetries = int("maxRetries"),
        proxyHost = text("proxyHost").ifEmpty { null },
        proxyPort = if (text("proxyPort").isEmpty()) null else int("proxyPort"),
        isDefault = flag("isDefault"), supportsVision = flag("supportsVision"), supportsTools = flag("supportsTools"),
        supportsStreaming = flag("supportsStreaming"),
        sceneTags = text("sceneTags").split(',').map { it.trim() }.filter { it.isNotEmpty() },
        reasoningEffort = text("reasoningEffort"), isSmallModel = flag("isSmallModel"),
        includeWebSearchTool = flag("includeWebSearchTool"), webSearchExclusive = flag("webSearchExclusive"),
        providerType = form["providerType"] ?: ModelConfig.PROVIDER_OPENAI, maxToolIterations = int("maxToolIterations"),
    )
}

/** The saved model configs: list, add, edit, delete, set default. */
class ModelConfigViewModel(private val modelManager: ModelManager) : ViewModel() {
    val configs: StateFlow<List<ModelConfig>> = modelManager.configs.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    var form by mutableStateOf<Map<String, String>?>(null)
        private set
    var isNew by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    fun add() = open(ModelConfig(id = "", name = "", apiBaseUrl = "", apiKey = "", modelName = ""), true)

    fun edit(config: ModelConfig) = open(config, false)

    private fun open(config: ModelConfig, new: Boolean) {
        form = config.toForm()
        isNew = new
        error = null
    }

    fun change(key: String, value: String) {
        form = form?.plus(key to value)
    }

    fun cancel() {
        form = null
    }

    fun save() {
        val config = try {
            formToConfig(form ?: return)
        } catch (e: IllegalArgumentException) {
            error = e.message
            return
        }
        form = null
        val new = isNew
        viewModelScope.launch { if (new) modelManager.addConfig(config) else modelManager.updateConfig(config) }
    }

    fun delete(config: ModelConfig) {
        viewModelScope.launch { modelManager.deleteConfig(config) }
    }

    fun setDefault(config: ModelConfig) {
        viewModelScope.launch { modelManager.setDefault(config.id) }
    }

    class Factory(private val modelManager: ModelManager) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ModelConfigViewModel(modelManager) as T
    }
}

@Composable
fun ModelConfigScreen(viewModel: ModelConfigViewModel, onBack: () -> Unit) {
    val configs by viewModel.configs.collectAsState()
    val form = viewModel.form
    BackHandler(enabled = form != null) { viewModel.cancel() }
    Scaffold(
        topBar = { BackTopBar(if (form == null) "模型配置" else if (viewModel.isNew) "添加模型" else "编辑模型", { if (form == null) onBack() else viewModel.cancel() }) },
        floatingActionButton = {
            if (form == null) FloatingActionButton(onClick = viewModel::add) { Icon(Icons.Filled.Add, contentDescription = "添加模型") }
        },
    ) { padding ->
        if (form != null) {
            ModelConfigForm(viewModel, form, Modifier.padding(padding))
            return@Scaffold
        }
        LazyColumn(Modifier.padding(padding)) {
            if (configs.isEmpty()) item { Text("还没有模型配置，点右下角添加", Modifier.padding(16.dp)) }
            items(configs, key = { it.id }) { config ->
                ListItem(
                    headlineContent = { Text(config.name) },
                    supportingContent = { Text("${config.modelName}\n${config.apiBaseUrl}") },
                    leadingContent = {
                        if (config.isDefault) {
                            Icon(Icons.Filled.Star, contentDescription = "默认模型", tint = MaterialTheme.colorScheme.primary)
                        } else {
                            IconButton(onClick = { viewModel.setDefault(config) }) {
                                Icon(Icons.Outlined.StarBorder, contentDescription = "设为默认")
                            }
                        }
                    },
                    trailingContent = {
                        IconButton(onClick = { viewModel.delete(config) }) { Icon(Icons.Outlined.Delete, contentDescription = "删除") }
                    },
                    modifier = Modifier.clickable { viewModel.edit(config) },
                )
            }
        }
    }
}

@Composable
private fun ModelConfigForm(viewModel: ModelConfigViewModel, form: Map<String, String>, modifier: Modifier) {
    Column(modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("接口协议")
            listOf(ModelConfig.PROVIDER_OPENAI, ModelConfig.PROVIDER_ANTHROPIC).forEach { type ->
                FilterChip(selected = form["providerType"] == type, onClick = { viewModel.change("providerType", type) }, label = { Text(type) })
            }
        }
        TEXT_FIELDS.forEach { (key, label) ->
            OutlinedTextField(
                value = form[key].orEmpty(),
                onValueChange = { viewModel.change(key, it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(label) },
                singleLine = true,
                readOnly = key == "id" && !viewModel.isNew,
            )
        }
        SWITCHES.forEach { (key, label) ->
            val on = form[key] == "true"
            Row(
                Modifier.fillMaxWidth().toggleable(on) { viewModel.change(key, "$it") },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(label, Modifier.weight(1f))
                Switch(checked = on, onCheckedChange = null)
            }
        }
        viewModel.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = viewModel::cancel) { Text("取消") }
            Button(onClick = viewModel::save) { Text("保存") }
        }
    }
}
