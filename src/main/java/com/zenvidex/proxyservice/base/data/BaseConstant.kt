package com.zenvidex.proxyservice.base.data

/**
 * 服务地址等常量。The addresses are placeholders until LauncherActivity.setUrl replaces them with
 * the stored base_url, base_passport_url and base_mobile_url settings; each ends in a slash.
 */
object BaseConstant {
    /**
     * Mutable so it can be swapped at runtime; keep the trailing slash, since paths are appended
     * to it directly.
     */
    var SERVER_ADDRESS = "https://api.proxyservice.example/"

    var SERVER_ADDRESS_PASSPORT = "https://passport.proxyservice.example/"

    var MOBILE_ADDRESS = "https://m.proxyservice.example/"

    // 权限说明的版本，变更后启动页会重新弹出说明
    const val PHONE_RIGHT_VERSION = 1
}
