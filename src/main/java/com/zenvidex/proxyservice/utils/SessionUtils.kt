/*
 * Reads the stored token, or "" if absent, and counts a non-empty "KEY_SP_LOGIN" as logged in.
 */
package com.zenvidex.proxyservice.utils

object SessionUtils {

    fun getToken() = Preferences.getString("token") ?: ""

    fun isLoggedIn() = !Preferences.getString("KEY_SP_LOGIN").isNullOrEmpty()
}
