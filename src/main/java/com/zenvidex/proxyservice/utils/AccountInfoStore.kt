/*
 * Keeps one AccountInfoBean as JSON under the "ACCOUNTINFOBEAN" preference. Clearing writes an
 * empty string, which getAccountInfo treats as absent and answers with null.
 */
package com.zenvidex.proxyservice.utils

import android.text.TextUtils
import com.zenvidex.proxyservice.login.bean.AccountInfoBean

object AccountInfoStore {

    fun saveAccountInfo(bean: AccountInfoBean?) {
        // A null serialization result is stored as "", so it reads back as no account.
        val json = JsonUtil.toJson(bean) ?: ""

        Preferences.put("ACCOUNTINFOBEAN", json)
    }

    fun getAccountInfo(): AccountInfoBean? {
        val json = Preferences.getString("ACCOUNTINFOBEAN")

        if (!TextUtils.isEmpty(json)) {

            return JsonUtil.fromJsonOrNull(json, AccountInfoBean::class.java)
        }

        return null
    }

    fun clearAccountInfo() {
        Preferences.put("ACCOUNTINFOBEAN", "")
    }

}
