package com.zenvidex.proxyservice.home.bean

/** 签到 请求 */
data class SignReq(
    var userId: String? = null
)
