/*
 * Loads the settings asset once, on first use, and keeps the parsed JSON for the rest of the
 * process, so later calls ignore their context. If the asset cannot be read or parsed, an empty
 * object is cached, and every key reads as absent from then on.
 */
package com.eldedex.game.login2

import android.content.Context
import android.util.Log
import org.json.JSONObject

/**
 * Reads the SDK settings, the asset qg_settings.json. A missing key reads as false or null.
 */
object PrefsUtil {
    private const val SETTINGS_FILE = "qg_settings.json"
    private var settings: JSONObject? = null

    private fun settings(context: Context): JSONObject {
        settings?.let { return it }
        val loaded = try {
            context.assets.open(SETTINGS_FILE).use { JSONObject(it.readBytes().toString(Charsets.UTF_8)) }
        } catch (e: Exception) {
            Log.w("PrefsUtil", "no SDK settings: ${e.message}")
            JSONObject()
        }
        settings = loaded
        return loaded
    }

    @JvmStatic
    fun getString(context: Context, key: String): String? {
        val json = settings(context)
        // optString alone would give "" for a missing key; the has check returns null instead.
        return if (json.has(key)) json.optString(key) else null
    }

    @JvmStatic
    fun getBoolean(context: Context, key: String): Boolean {
        return settings(context).optBoolean(key, false)
    }
}
