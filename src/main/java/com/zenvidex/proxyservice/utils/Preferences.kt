/*
 * Wraps the "proxyservice" SharedPreferences with typed getters and setters that write through
 * apply(). The companion builds a new wrapper on every access to instance, each over the same
 * preferences file. State therefore lives only in the preferences themselves, not in any wrapper.
 */
package com.zenvidex.proxyservice.utils

import android.content.Context
import android.content.SharedPreferences
import com.zenvidex.proxyservice.base.BaseApplication

/**
 * 应用唯一的本地存储（SharedPreferences "proxyservice"）。Missing values read as null, 0 or false.
 * From Kotlin: Preferences.getString/put or Preferences.instance; from Java: Preferences.Store.
 */
class Preferences private constructor(private val sp: SharedPreferences) {

    fun getString(key: String): String? = sp.getString(key, null)

    /**
     * apply() returns before the write reaches disk, but reads in the same process already see the
     * new value.
     */
    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun getInt(key: String): Int = sp.getInt(key, 0)

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    companion object Store {
        // BaseApplication.context must already be set when this is first read.
        val instance: Preferences
            get() = Preferences(
                BaseApplication.context.getSharedPreferences("proxyservice", Context.MODE_PRIVATE)
            )

        fun getString(key: String): String? = instance.getString(key)

        fun put(key: String, value: String) = instance.putString(key, value)
    }
}
