/*
 * Exposes typed properties over a private SharedPreferences file. Each setter commits with
 * apply(), so later reads in this process see the new value at once, while the disk write finishes
 * in the background.
 */
package com.talvibex.ytarchive.data

import android.content.Context
import android.content.SharedPreferences

/** Simple non-encrypted prefs for app-level flags. */
class AppPrefs(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    /**
     * This reads 0 until a value is stored.
     */
    var lastSeenVersionCode: Int
        get() = prefs.getInt(KEY_LAST_SEEN_VERSION, 0)
        set(v) = prefs.edit().putInt(KEY_LAST_SEEN_VERSION, v).apply()

    var batteryOptimizationPromptShown: Boolean
        get() = prefs.getBoolean(KEY_BATTERY_OPT_PROMPT_SHOWN, false)
        set(v) = prefs.edit().putBoolean(KEY_BATTERY_OPT_PROMPT_SHOWN, v).apply()

    companion object {
        private const val KEY_LAST_SEEN_VERSION = "last_seen_version_code"
        private const val KEY_BATTERY_OPT_PROMPT_SHOWN = "battery_opt_prompt_shown"
    }
}
