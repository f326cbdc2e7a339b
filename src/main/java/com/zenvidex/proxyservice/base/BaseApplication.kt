/*
 * Application class that stores itself in a static context before anything else, sets up TUIKit
 * with SDK_APP_ID, a custom face config and a general config, and shows app-level toasts through
 * one reused ToastView.
 */
package com.zenvidex.proxyservice.base

import android.app.Application
import android.content.Context
import com.zenvidex.proxyservice.widget.ToastView
import com.tencent.imsdk.TIMSdkConfig
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig
import com.tencent.qcloud.tim.uikit.config.GeneralConfig

open class BaseApplication : Application() {
    private var toastView: ToastView? = null

    override fun onCreate() {
        super.onCreate()
        context = this
        //init TUIKit
        initTUIKit()
    }

    private fun initTUIKit() {
        val configs = TUIKit.getConfigs()
        configs.setSdkConfig(TIMSdkConfig(SDK_APP_ID))
        configs.setCustomFaceConfig(CustomFaceConfig())
        configs.setGeneralConfig(GeneralConfig())
        TUIKit.init(this, SDK_APP_ID, configs)
    }

    fun showStoreToast(message: String?, duration: Long = 1500) {
        if (toastView == null) {
            toastView = ToastView(applicationContext)
        }
        // message.toString() turns a null message into the text "null".
        toastView?.show(message.toString(), duration)
    }

    companion object {
        /**
         * Set in onCreate. Reading it before Application.onCreate runs throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: Context
        const val SDK_APP_ID = 1400324504
    }
}
