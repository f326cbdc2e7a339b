/*
 * Request codes for asking permissions and for returning from app settings.
 */
package com.zenvidex.proxyservice.permissions

object PermissionConstants {
    // 权限申请的请求码
    const val REQUEST_CODE = 1001

    // 打开应用设置页的请求码
    const val SETTING_REQUEST_CODE = 1002
}
