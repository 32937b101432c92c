package com.welritor.openkiwi.core.openclaw

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

object ManifestParser {
    /**
     * Unknown keys are skipped, null values for defaulted fields fall back to their defaults and
     * unquoted values read as strings, so partial manifests still decode; a value of the wrong
     * shape (a string where a list belongs) makes the whole file undecodable.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        isLenient = true
    }

    /** Parse a plugin manifest; returns null if it cannot be decoded */
    fun parsePluginManifest(jsonStr: String): OpenClawPluginManifest? {
        return try {
            json.decodeFromString<OpenClawPluginManifest>(jsonStr)
        } catch (e: Throwable) {
            null
        }
    }

    /** Parse a JSON object and decode its "openclaw" field */
    fun parsePackageMeta(jsonStr: String): OpenClawPackageMeta? {
        return try {
            val root = json.parseToJsonElement(jsonStr)
            // A root array or primitive, or no "openclaw" key, gives null instead of throwing.
            val obj = root as? JsonObject ?: return null
            val openclaw = obj["openclaw"] ?: return null
            json.decodeFromJsonElement<OpenClawPackageMeta>(openclaw)
        } catch (e: Throwable) {
            null
        }
    }
}
