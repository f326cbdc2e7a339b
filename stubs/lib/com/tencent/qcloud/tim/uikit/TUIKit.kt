/*
 * Stand-in for Tencent's TUIKit chat service (no registry serves it in a form that runs here):
 * init, and login that checks the user's signature. Conversations and messages live in memory
 * (ChatStore) for the signed-in user.
 */
package com.tencent.qcloud.tim.uikit

import android.content.Context
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs

object TUIKit {
    private val configs = TUIKitConfigs()
    private var sdkAppId = 0

    /** The signed-in user, or null. */
    var loginUser: String? = null
        private set

    fun getConfigs() = configs

    /**
     * Ignores context and configs; TUIKit keeps the configs.
     */
    fun init(context: Context, sdkAppId: Int, configs: TUIKitConfigs) {
        this.sdkAppId = sdkAppId
        loginUser = null
    }

    fun login(userId: String, userSig: String, callback: IUIKitCallBack) {
        if (sdkAppId != 0 && userSig == UserSig.of(sdkAppId, userId)) {
            loginUser = userId
            callback.onSuccess(null)
        } else {
            callback.onError("TUIKit", 70001, "userSig 无效")
        }
    }
}
