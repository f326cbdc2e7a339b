/*
 * Builds a tag from brand and model joined by an underscore, e.g. "HUAWEI_MI6".
 */
package com.zenvidex.proxyservice.utils

object DeviceTagUtils {

    fun getDeviceTag(): String {
        return "${DeviceInfo.getBrand()}_${DeviceInfo.getModel()}"
    }

}
