package com.welritor.openkiwi

import com.welritor.openkiwi.core.model.ModelConfig
import com.welritor.openkiwi.di.AppContainer
import kotlinx.coroutines.runBlocking
import stubs.FeishuStubServer
import stubs.LlmStubServer

/** The LLM stand-in that the tests' model configs point at, started once. */
val llmStub: LlmStubServer by lazy { LlmStubServer().start() }

/** The Feishu auth stand-in, started once; its pair is its default app id and secret. */
val feishuStub: FeishuStubServer by lazy { FeishuStubServer().start() }

val container: AppContainer get() = OpenKiwiApp.getInstance().container

/** Saves a default model config that talks to [llmStub]. */
fun useStubModel(provider: String = ModelConfig.PROVIDER_OPENAI, maxToolIterations: Int = 10): ModelConfig = runBlocking {
    val config = ModelConfig(
        id = "stub-$provider", name = "stub $provider", apiBaseUrl = llmStub.baseUrl, apiKey = "",
        modelName = "stub-model", providerType = provider, maxToolIterations = maxToolIterations, isDefault = true,
    )
    container.modelManager.addConfig(config)
    config
}
