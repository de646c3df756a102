/*
 * Keeps strings in one private SharedPreferences file named after the package. init must run
 * before any get or set, or the lateinit field throws. apply writes to disk in the background.
 */
package org.raldavel.app.utils

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesManager {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }

    // An empty string means nothing was saved under the key.
    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun setString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
