/*
 * Checks runtime permissions, requests them, and opens the app's system settings page. A request
 * is a short chain on a ComponentActivity. permissions() stores the list and the code. listener()
 * registers a result callback in the activity's result registry and launches the system dialog at
 * once, so it must be the last call in the chain.
 */
package com.zenvidex.proxyservice.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * 运行时权限：检查、申请（结果交给 PermissionListener）、打开应用设置页。
 */
object PermissionUtils {

    /** 是否已获得全部权限；请求码只在申请时使用 */
    fun hasPermissions(
        context: Context,
        permissions: Array<String>,
        requestCode: Int,
        settingRequestCode: Int
    ): Boolean = permissions.all {
        // Every permission must be granted, so an empty array gives true.
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    fun with(activity: ComponentActivity) = Request(activity)

    fun openAppSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.packageName, null)
        // The user's return from settings arrives in the activity's onActivityResult under
        // SETTING_REQUEST_CODE.
        activity.startActivityForResult(intent, PermissionConstants.SETTING_REQUEST_CODE)
    }

    /**
     * with(activity).request().permissions(...).listener(...): setting the listener sends the
     * request, and the system's answer comes back through the activity's result registry.
     */
    class Request(private val activity: ComponentActivity) {
        private var permissions: Array<String> = emptyArray()
        private var requestCode = PermissionConstants.REQUEST_CODE

        fun request() = this

        fun permissions(permissions: Array<String>, requestCode: Int, settingRequestCode: Int): Request {
            this.permissions = permissions
            this.requestCode = requestCode
            return this
        }

        fun listener(listener: PermissionListener) {
            // Duplicates are dropped, so each permission is asked for and reported once.
            val all = permissions.distinct()
            // This form of register takes no lifecycle owner, so it may be called after the
            // activity has started. The key is built from the request code.
            activity.activityResultRegistry.register(
                "permissions_$requestCode",
                ActivityResultContracts.RequestMultiplePermissions()
            ) { result ->
                val denied = all.filter { result[it] != true }
                // A permission counts as denied when the result map lacks it or holds false. For
                // example, with [CAMERA, STORAGE] and only CAMERA granted, onResult gets both with
                // false and onDenied gets [STORAGE].
                listener.onResult(all, denied.isEmpty())
                if (denied.isNotEmpty()) listener.onDenied(denied, false)
            }.launch(all.toTypedArray())
        }
    }
}
