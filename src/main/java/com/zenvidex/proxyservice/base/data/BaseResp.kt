package com.zenvidex.proxyservice.base.data

/**
 * 服务端统一返回：code 在 200..299 为成功，detail 为错误说明，data 为数据。
 */
data class BaseResp<T>(val code: Long, val detail: String?, val data: T)
