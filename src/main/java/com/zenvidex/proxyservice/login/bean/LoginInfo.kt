/*
 * Mutable login data holder, with every field defaulting to an empty string except userId, which
 * defaults to null.
 */
package com.zenvidex.proxyservice.login.bean

data class LoginInfo(
    var id: String = "",
    var type: String = "",
    var mobile: String = "",
    var message: String = "",
    var token: String = "",
    var userId: String? = null
)
