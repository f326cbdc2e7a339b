/*
 * Creates a new async inflater for an activity, which must not be null.
 */
package com.zenvidex.proxyservice.widget.asynclayout

import android.app.Activity

object AsyncLayoutHelper {

    /** 取得页面使用的异步填充器 */
    fun getInflater(activity: Activity?): AsyncLayoutInflaterPlus = AsyncLayoutInflaterPlus(activity!!)
}
