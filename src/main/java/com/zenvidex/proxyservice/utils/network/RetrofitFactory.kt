/*
 * Builds one shared Retrofit instance whose OkHttp client passes every call through a logging
 * interceptor, a fixed-header interceptor and a shared parameter interceptor, in that order. The
 * parameter interceptor carries the device headers. It also carries an Authorization header that
 * updateAuthHeader adds or removes based on session state, so callers run it again after login or
 * logout to change the header on later requests. Services come from createService on the lazily
 * built instance.
 */
package com.zenvidex.proxyservice.utils.network

import com.kotlin.base.data.net.BasicParamsInterceptor
import com.zenvidex.proxyservice.base.data.BaseConstant
import com.zenvidex.proxyservice.utils.DeviceTagUtils
import com.zenvidex.proxyservice.utils.SessionUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Retrofit 工厂
 */
class RetrofitFactory private constructor() {

    // 一般请求头
    private val headerInterceptor = RequestHeaderInterceptor
    // 统一请求参数
    val paramsInterceptor: BasicParamsInterceptor

    // retrofit
    private val retrofit: Retrofit

    /**
     * paramsInterceptor must be assigned before updateAuthHeader and createClient run, because
     * both read it; headerInterceptor is already set, since property initializers run before this
     * block in declaration order.
     */
    init {
        // 请求参数
        paramsInterceptor = BasicParamsInterceptor.Builder()
            .addHeaderParam("Device-Type", "android")
            .addHeaderParam("Device-Name", DeviceTagUtils.getDeviceTag())
            .build()

        // 检查更新请求头
        updateAuthHeader(false, paramsInterceptor)
        // 初始化 Retrofit
        this.retrofit = Retrofit.Builder()
            .baseUrl(BaseConstant.SERVER_ADDRESS)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(createClient())
            .build()
    }

    /**
     * 更新请求头
     */
    fun updateAuthHeader(
        updateAfterLogin: Boolean = false,
        basicParamsInterceptor: BasicParamsInterceptor = paramsInterceptor
    ) {

        // && binds tighter than ||, so the header is dropped when the token is null or empty, or
        // when not logged in and updateAfterLogin is false; e.g. a token with isLoggedIn false
        // still gets "Bearer <token>" when updateAfterLogin is true.
        if (SessionUtils.getToken().isNullOrEmpty() || !SessionUtils.isLoggedIn() && !updateAfterLogin) {

            // 无 token 或未登录
            basicParamsInterceptor.headerParamsMap.remove("Authorization")

        } else {

            basicParamsInterceptor.headerParamsMap.remove("Authorization")
            basicParamsInterceptor.headerParamsMap.put(
                "Authorization",
                "Bearer ${SessionUtils.getToken()}"
            )
        }
    }

    /**
     * 服务构建器
     */
    fun <T> createService(service: Class<T>): T {
        return retrofit.create(service)
    }

    /**
     * OkHttp 工具
     */
    private fun createClient(): OkHttpClient {

        // Logging is added first, so it sees each request before the header and parameter
        // interceptors add their headers; it keeps its default level.
        return OkHttpClient.Builder()
            .addInterceptor(createLoggingInterceptor())
            .addInterceptor(headerInterceptor)
            .addInterceptor(paramsInterceptor)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    private fun createLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor()
    }

    /**
     * 一般请求头
     */
    private object RequestHeaderInterceptor :
        Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {

            val requestBuilder = chain.request().newBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("charset", "UTF-8")

            // 设置请求id
            val requestId = UUID.randomUUID().toString()
            // UUID text is 36 characters with four dashes, so removing them gives a 32-character
            // id, generated fresh for every request.
            val request = requestBuilder
                .addHeader("X-Request-Id", requestId.replace("-", ""))
                .build()

            return chain.proceed(request)
        }
    }

    companion object {

        /**
         * by lazy builds the factory on first access and is synchronized by default, so the
         * session read in the constructor happens at that moment.
         */
        val instance: RetrofitFactory by lazy { RetrofitFactory() }

    }
}
