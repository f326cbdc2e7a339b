/*
 * Converts between pixels and dp or sp using the display's density and scaledDensity. Results are
 * rounded by adding 0.5 before truncating. It also reads screen metrics, and most methods default
 * to the application context.
 */
package com.zenvidex.proxyservice.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.zenvidex.proxyservice.base.BaseApplication
import org.jetbrains.anko.windowManager

object ScreenUtils {

    fun px2dp(
        context: Context = BaseApplication.context,
        px: Float
    ): Int {
        val density = context.resources.displayMetrics.density
        // At density 2.0, 30 px gives 15 + 0.5 = 15.5, truncated to 15, while 31 px gives 15.5 +
        // 0.5 = 16.
        return (px / density + 0.5f).toInt()
    }

    fun dp2px(
        dp: Float,
        context: Context = BaseApplication.context
    ): Int {
        val density = context.resources.displayMetrics.density
        // At density 2.75, 10 dp gives 27.5 + 0.5 = 28.
        return (dp * density + 0.5f).toInt()
    }

    fun px2sp(
        context: Context,
        px: Float
    ): Int {
        // scaledDensity includes the user's font size setting, so sp results follow it.
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (px / fontScale + 0.5f).toInt()
    }

    fun sp2px(context: Context = BaseApplication.context, sp: Float): Int {
        return (sp * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
    }


    fun getScreenSize(manager: WindowManager = BaseApplication.context.windowManager): FloatArray {
        val displayMetrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(displayMetrics)
        // The order is width px, height px, density, densityDpi, and callers index by this
        // position.
        return floatArrayOf(
            displayMetrics.widthPixels.toFloat(),
            displayMetrics.heightPixels.toFloat(),
            displayMetrics.density,
            displayMetrics.densityDpi.toFloat()
        )
    }

}
