/*
 * Mutable login request whose fields are all nullable and default to null.
 */
package com.zenvidex.proxyservice.login.bean

data class LoginReq(
    var user: String? = null,
    var code: String? = null,

    //设备默认id
    var deviceCode: String? = null
)
