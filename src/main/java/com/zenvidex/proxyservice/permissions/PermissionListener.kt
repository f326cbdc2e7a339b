/*
 * Callbacks for a permission request: onResult always comes first, then onDenied only when
 * something was refused.
 */
package com.zenvidex.proxyservice.permissions

interface PermissionListener {

    /** 申请结束：permissions 为申请的全部权限，allGranted 表示是否全部通过 */
    fun onResult(permissions: List<String>, allGranted: Boolean)

    /** 有权限被拒绝时调用，permissions 为被拒绝的权限 */
    fun onDenied(permissions: List<String>, allGranted: Boolean)
}
