/*
 * Carries a server status code and message as a throwable error.
 */
package com.zenvidex.proxyservice.base.rx

class BaseException(val status: Long, val msg: String) : Throwable()
