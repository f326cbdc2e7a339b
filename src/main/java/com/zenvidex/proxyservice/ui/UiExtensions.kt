/*
 * Gathers top-level UI helpers. unwrapResponse and toBooleanResult flatMap BaseResp streams into
 * data or errors, and subscribeIo or subscribeWithLifecycle then run the upstream on the IO
 * scheduler and deliver results on the main thread. The rest are chainable View, TextView and
 * ImmersionBar helpers, span builders, and toast overloads that all funnel into
 * BaseApplication.showStoreToast.
 */
package com.zenvidex.proxyservice.ui

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.rx.BaseFunc
import com.kotlin.base.rx.BaseFuncBoolean
import com.zenvidex.proxyservice.R
import com.zenvidex.proxyservice.base.BaseApplication
import com.zenvidex.proxyservice.base.data.BaseResp
import com.zenvidex.proxyservice.base.rx.BaseSubscriber
import com.trello.rxlifecycle.LifecycleProvider
import java.math.BigDecimal
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A non-2xx code becomes onError here and also triggers BaseFunc's side effects, such as a logout
 * event.
 */
fun <T> unwrapResponse(resp: Observable<BaseResp<T>>): Observable<T> {
    return resp.flatMap(BaseFunc<T>())
}

fun <T> toBooleanResult(resp: Observable<BaseResp<T>>): Observable<Boolean> {
    return resp.flatMap(BaseFuncBoolean<T>())
}

/**
 * subscribeOn sets the thread for upstream work, and observeOn moves every subscriber callback to
 * the main thread, so the UI can be touched there.
 */
fun <T> subscribeIo(observable: Observable<T>, subscriber: Subscriber<T>) {
    observable
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(subscriber)
}

fun <T> subscribeWithLifecycle(
    observable: Observable<T>,
    subscriber: BaseSubscriber<T>,
    lifecycle: LifecycleProvider<*>?
) {
    // Without a provider, the subscription lasts until the stream ends or the subscriber
    // unsubscribes.
    if (lifecycle == null) {
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    } else {
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(lifecycle.bindToLifecycle())
            .subscribe(subscriber)
    }
}

fun View.setOnClick(listener: View.OnClickListener): View {
    setOnClickListener(listener)
    return this
}

fun View.setOnClickAction(action: () -> Unit): View {
    setOnClickListener { action() }
    return this
}

/**
 * Each ImmersionBar helper below applies its setting only for a non-null argument and returns the
 * same builder, so optional settings chain without branching.
 */
fun ImmersionBar.setStatusBarColor(color: Int?): ImmersionBar {
    if (color != null) {
        statusBarColor(color)
    }
    return this
}

fun ImmersionBar.applyFitsFlag(fits: Boolean?): ImmersionBar {
    if (fits != null) {
        fitsSystemWindows(fits)
    }
    return this
}

fun ImmersionBar.applyNavigationBarDark(dark: Boolean?): ImmersionBar {
    if (dark != null) {
        navigationBarDarkIcon(dark)
    }
    return this
}

fun ImmersionBar.setStatusBarDarkFont(darkFont: Boolean?): ImmersionBar {
    if (darkFont != null) {
        statusBarDarkFont(darkFont)
    }
    return this
}

fun ImmersionBar.setKeyboardEnable(enable: Boolean?): ImmersionBar {
    if (enable != null) {
        keyboardEnable(enable)
    }
    return this
}

fun ImmersionBar.isGestureNavigationOn(context: Context): Boolean {
    // The secure setting defaults to 0 when absent, so devices without it report gesture
    // navigation as off.
    val setting = Settings.Secure.getInt(context.contentResolver, "navigation_gesture_on", 0)
    return setting != 0
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

@Deprecated("只做本地计算使用，不要用与显示和提交数据 用 String?.safeConvertDoubleString()")
fun String?.toDoubleSafe(): Double {
    // Any failure, including null or text like "abc", leaves 0.0, while "1.25" yields 1.25 by way
    // of BigDecimal.
    var result = 0.0
    try {
        result = BigDecimal(this).toDouble()
    } catch (e: Exception) {
    }
    return result
}

fun showToast(app: BaseApplication, text: String?, duration: Long = 1500) {
    app.showStoreToast(text, duration)
}

fun showToast(activity: Activity, text: String?, duration: Long = 1500) {
    // If the application object is not a BaseApplication, the toast is silently skipped.
    val app = activity.applicationContext as? BaseApplication
    if (app != null) {
        showToast(app, text, duration)
    }
}

fun showToast(context: Context, text: String?, duration: Long = 1500) {
    val app = context.applicationContext as? BaseApplication
    if (app != null) {
        showToast(app, text, duration)
    }
}

fun showToast(fragment: Fragment, text: String?, duration: Long = 1500) {
    // A fragment that is not attached has no activity, so nothing is shown.
    val app = fragment.activity?.applicationContext as? BaseApplication
    if (app != null) {
        showToast(app, text, duration)
    }
}

fun TextView.setDrawables(
    left: Drawable? = null,
    top: Drawable? = null,
    right: Drawable? = null,
    bottom: Drawable? = null
) {
    // setCompoundDrawables draws with each drawable's current bounds, so the bounds are first set
    // to the minimum size; null sides stay empty.
    left?.setBoundsToIntrinsic()
    top?.setBoundsToIntrinsic()
    right?.setBoundsToIntrinsic()
    bottom?.setBoundsToIntrinsic()
    setCompoundDrawables(left, top, right, bottom)
}

fun TextView.setDrawableResources(
    @DrawableRes left: Int? = null,
    @DrawableRes top: Int? = null,
    @DrawableRes right: Int? = null,
    @DrawableRes bottom: Int? = null
) {
    // Null ids give null drawables, leaving that side empty, and getDrawable also sizes each
    // drawable.
    val leftDrawable = getDrawable(left)
    val rightDrawable = getDrawable(right)
    setCompoundDrawables(
        leftDrawable,
        getDrawable(top),
        rightDrawable,
        getDrawable(bottom)
    )
}

private fun Drawable.setBoundsToIntrinsic() {
    setBounds(0, 0, minimumWidth, minimumHeight)
}

private fun TextView.getDrawable(@DrawableRes resId: Int?): Drawable? {
    val drawable = resId?.let {
        val resources = context.resources
        resources.getDrawable(it)
    }
    drawable?.setBoundsToIntrinsic()
    return drawable
}

fun buildTitleSpannable(
    content: String?,
    @DimenRes sizeRes: Int = R.dimen.theme_dimes_text_general_15dp
): SpannableString? {
    // Null content gives an empty SpannableString, so the result is never actually null.
    if (content == null) return SpannableString("")
    return SpannableString(content).apply {
        // The size span starts at the first dot, else at the last slash, else at the end. For
        // "12.50/kg", size covers index 2 to 8 (".50/kg") and bold covers 0 to 5 ("12.50"). For
        // "100", the size span is empty and all of the text is bold.
        val startIndex = if (content.contains(".")) {
            content.indexOf(".")
        } else if (content.contains("/")) {
            content.lastIndexOf("/")
        } else {
            content.length
        }
        setSpan(
            AbsoluteSizeSpan(BaseApplication.context.resources.getDimensionPixelSize(sizeRes)),
            startIndex,
            content.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // Bold covers everything before the last slash, or the whole text when there is no slash.
        val endIndex = if (content.contains("/")) {
            content.lastIndexOf("/")
        } else {
            content.length
        }
        setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            endIndex,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
    }
}

fun buildColoredSpannable(
    content: String?,
    @DimenRes sizeRes: Int?,
    @ColorInt color: Int?,
    start: Int,
    end: Int
): SpannableString? {
    if (content == null) {
        return SpannableString("")
    }
    // start and end index into content, and setSpan throws if they are out of range or reversed; a
    // null size or color skips that span.
    return SpannableString(content).apply {
        sizeRes?.let {
            setSpan(
                AbsoluteSizeSpan(BaseApplication.context.resources.getDimensionPixelSize(it)),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        color?.let { setSpan(ForegroundColorSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
}
