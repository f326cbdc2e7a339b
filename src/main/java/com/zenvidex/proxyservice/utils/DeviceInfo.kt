/*
 * Reads device facts from Build, Settings and network interfaces. getDeviceId prefers the Android
 * ID and falls back to the wlan0 MAC address. Each brand check lower-cases Build.BRAND and tests
 * it for a substring, and isSpecialDevice ORs four of them.
 */
package com.zenvidex.proxyservice.utils

import android.os.Build
import android.provider.Settings
import android.util.Log
import com.zenvidex.proxyservice.base.BaseApplication
import java.net.NetworkInterface
import java.util.Enumeration
import java.util.Locale

object DeviceInfo {

    fun getAndroidId(): String? {
        return Settings.System.getString(
            BaseApplication.context.contentResolver, Settings.Secure
                .ANDROID_ID
        )
    }

    /** 获取设备品牌 如:HUAWEI */
    fun getBrand(): String {
        return Build.BRAND
    }

    fun getDeviceId(): String? {
        // Each getter is called twice, once to test and once to return. Because getMacAddress
        // answers "" on failure, a missing MAC falls through to the null branch.
        return when {
            // 先尝试获取AndroidId
            !getAndroidId().isNullOrEmpty() -> getAndroidId()!!
            // 失败就获取Mac地址
            !getMacAddress().isNullOrEmpty() -> getMacAddress()!!
            else -> null
        }

    }

    /** 获取系统语言 */
    fun getLanguage(): String {
        return Locale.getDefault().language
    }

    /** 获取所有可用的语言区域 */
    fun getAvailableLocales(): Array<Locale> {
        return Locale.getAvailableLocales()
    }

    /** 获取设备型号 如:MI6 */
    fun getModel(): String {
        return Build.MODEL
    }

    /** 获取操作系统版本 如:6.1 */
    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getMacAddress(): String? {
        try {
            val all: Enumeration<NetworkInterface> =
                NetworkInterface.getNetworkInterfaces()
                ?: return ""
            while (all.hasMoreElements()) {
                val nif = all.nextElement()
                // Only the interface named exactly "wlan0" is read, and the first match returns.
                if (nif.name == "wlan0") {
                    // Each byte becomes two lowercase hex digits, e.g. bytes 10, 27 and 255 become
                    // "0a:1b:ff".
                    val macBytes = nif.hardwareAddress
                    // The address bytes are formatted as colon-separated hex, and a null
                    // hardwareAddress is caught below.
                    return macBytes.joinToString(":") { "%02x".format(it) }
                }
            }
        } catch (ex: Exception) {
            Log.e("tag", ex.message, ex)
        }
        // Reached when no wlan0 interface exists or an exception was logged.
        return ""
    }

    fun isIwristDevice(): Boolean {
        return getBrand().lowercase(Locale.getDefault()).contains("iwrist")
    }

    fun isSpecialDevice(): Boolean {
        // True when any one of the four brand checks matches.
        return isSunmiDevice() || isZebraDevice() || isKaicomDevice() || isIwristDevice()
    }

    fun isSunmiDevice(): Boolean {
        return getBrand().lowercase(Locale.getDefault()).contains("sunmi")
    }

    fun isZebraDevice(): Boolean {
        // Any brand containing the substring matches, e.g. "Zebra" lowercases to "zebra".
        return getBrand().lowercase(Locale.getDefault()).contains("zebra")
    }

    fun isKaicomDevice(): Boolean {
        return getBrand().lowercase(Locale.getDefault()).contains("kaicom")
    }

}
