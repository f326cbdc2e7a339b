/*
 * Stand-in for the parts of Anko (org.jetbrains.anko, not served by any registry) that the app
 * calls: startActivity with extras, TextView.textColor, View.backgroundDrawable, windowManager.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) {
        // Takes fewer types than Anko. A Float, Double or array goes in as a Serializable extra,
        // and a Parcelable that is not Serializable throws; Anko stores each as its own type.
        when (value) {
            null -> intent.putExtra(key, null as String?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("extra $key has an unsupported type")
        }
    }
    startActivity(intent)
}

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager
