/*
 * Unchecked RuntimeException subclass that carries only a message string.
 */
package com.kotlin.base.data.net

class NetWorkExcept(message: String) : RuntimeException(message)
