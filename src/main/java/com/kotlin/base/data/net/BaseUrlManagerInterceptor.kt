/*
 * OkHttp interceptor that replaces the start of a request URL with BaseConstant.SERVER_ADDRESS
 * only when originalBaseUrl, which is set from that same constant at construction, differs from it
 * at call time; otherwise the request passes through unchanged.
 */
package com.kotlin.base.data.net

import android.text.TextUtils
import androidx.annotation.NonNull
import com.zenvidex.proxyservice.base.data.BaseConstant
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class BaseUrlManagerInterceptor : Interceptor {

    var originalBaseUrl: String? = null
    var newBaseUrl: String? = null

    init {
        //在构造方法中赋值default base url
        originalBaseUrl = BaseConstant.SERVER_ADDRESS
    }

    @Throws(IOException::class)
    override fun intercept(@NonNull chain: Interceptor.Chain): Response {
        val request = chain.request()
        val oldUrl = request.url().toString()
        //初始化新的url
        newBaseUrl =BaseConstant.SERVER_ADDRESS

        //如果不相同。开始替换
        return if (TextUtils.isEmpty(originalBaseUrl) || TextUtils.isEmpty(newBaseUrl) || TextUtils.equals(originalBaseUrl, newBaseUrl)) {
            chain.proceed(chain.request())
        } else {
            // Drops as many leading characters as originalBaseUrl has and prefixes the new base,
            // so base 'x/' becoming 'yy/' turns 'x/p' into 'yy/p'.
            val newFullUrl = newBaseUrl!! + oldUrl.substring(originalBaseUrl!!.length, oldUrl.length)
            val newRequest = request.newBuilder().url(newFullUrl).build()
            chain.proceed(newRequest)
        }
    }
}
