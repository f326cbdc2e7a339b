package com.zenvidex.proxyservice.utils

fun getToken() = SpUtils.getString("token") ?: ""

/**
 * Logged in means KEY_SP_LOGIN is non-empty; the separate "token" key is not checked.
 */
fun isLoggedIn() = !SpUtils.getString("KEY_SP_LOGIN").isNullOrEmpty()
