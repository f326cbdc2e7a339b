package com.zenvidex.proxyservice.widget.asynclayout

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 异步填充布局：inflate returns at once and the layout is built on a later turn of the main
 * looper, then handed to the listener with the parent, which it is not yet added to.
 */
class AsyncLayoutInflaterPlus(context: Context) {
    private val inflater = LayoutInflater.from(context)
    private val handler = Handler(Looper.getMainLooper())

    fun inflate(resid: Int, parent: ViewGroup?, listener: OnInflateFinishedListener) {
        // Posted rather than run at once: the caller's current work finishes first, and inflation
        // still happens on the main thread.
        handler.post {
            // attachToRoot is false, so parent only supplies layout params; the listener must add
            // the view itself.
            val view = inflater.inflate(resid, parent, false)
            listener.onInflateFinished(view, resid, parent)
        }
    }

    interface OnInflateFinishedListener {
        fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?)
    }
}
