/*
 * Base presenter holding the attached view, a replaceable lifecycle provider and the application
 * context. attachView must run before view, mView or an offline checkNetwork is used. checkNetwork
 * reports lost connectivity to the view through onError.
 */
package app.mvp

import android.content.Context
import app.mvp.view.BaseView
import com.zenvidex.proxyservice.base.BaseApplication
import com.zenvidex.proxyservice.utils.NetworkUtils
import com.trello.rxlifecycle.LifecycleProvider

/**
 *  展示层 MVP 模式中的 Presenter 基类
 */
open class BasePresenter<T : BaseView> {

    /**
     * Being lateinit, this throws on read until attachView assigns it, and isViewAttached checks
     * exactly that.
     */
    lateinit var mView: T
    private var lifecycleProvider: LifecycleProvider<*>
    private val context: Context = BaseApplication.context

    constructor(lifecycleProvider: LifecycleProvider<*>) {
        this.lifecycleProvider = lifecycleProvider
    }

    fun setLifecycleProvider(lifecycleProvider: LifecycleProvider<*>) {
        this.lifecycleProvider = lifecycleProvider
    }

    /** 已绑定的 View；attachView 之前读取会抛出异常 */
    val view: T
        get() = mView

    fun attachView(view: T) {
        mView = view
    }

    fun isViewAttached(): Boolean = this::mView.isInitialized

    fun getContext(): Context {
        return context
    }

    fun getLifecycleProvider(): LifecycleProvider<*> {
        return lifecycleProvider
    }

    /**
     * When offline it calls mView.onError before returning false, so an unattached view makes it
     * throw.
     */
    fun checkNetwork(): Boolean {
        return if (NetworkUtils.isNetworkAvailable(context)) {
            true
        } else {
            mView.onError("网络不可用")
            false
        }
    }

}
