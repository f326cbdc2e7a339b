/* Stand-in for TUIKit's result callback. */
package com.tencent.qcloud.tim.uikit.base

interface IUIKitCallBack {
    fun onSuccess(data: Any?)

    fun onError(module: String?, errCode: Int, errMsg: String?)
}
