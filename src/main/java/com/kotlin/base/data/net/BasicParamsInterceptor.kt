package com.kotlin.base.data.net

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * 统一请求参数：把 headerParamsMap 中的每个请求头设置到每个请求上，同名的请求头被替换。
 * The map stays open for change (RetrofitFactory sets and removes Authorization in it), and is
 * concurrent because requests read it on background threads.
 */
class BasicParamsInterceptor private constructor() : Interceptor {

    val headerParamsMap: MutableMap<String, String> = ConcurrentHashMap()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // Iterating the concurrent map never throws if another thread changes it meanwhile; a
        // header set or removed during that time may or may not reach this request.
        for ((name, value) in headerParamsMap) {
            // header() replaces a same-named header the caller already set; add() would send both
            // values.
            builder.header(name, value)
        }
        return chain.proceed(builder.build())
    }

    class Builder {
        private val interceptor = BasicParamsInterceptor()

        fun addHeaderParam(name: String, value: String): Builder {
            interceptor.headerParamsMap[name] = value
            return this
        }

        fun build(): BasicParamsInterceptor = interceptor
    }
}
