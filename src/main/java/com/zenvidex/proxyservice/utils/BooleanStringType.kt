/*
 * Boolean values kept as the strings "1" and "0".
 */
package com.zenvidex.proxyservice.utils

/** 以字符串保存的布尔值 */
enum class BooleanStringType(val key: String) {
    TRUE("1"),
    FALSE("0")
}
