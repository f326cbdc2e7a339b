package com.zenvidex.proxyservice.home.bean

/** 签到返回 */
data class SignInfo(
    var sign: String? = null
)
