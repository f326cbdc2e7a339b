/*
 * Base for the app's fragments. It inflates either the subclass layout or a container that is
 * filled asynchronously, runs the subclass hooks once the content is attached, and records
 * readiness in a volatile flag that isContentReady exposes. onCreateView picks the root view.
 * onViewCreated, which subclasses cannot override, then either runs the hooks at once or waits for
 * the async inflate callback. It also offers keyboard helpers, a view lookup cache cleared in
 * onDestroyView, and a helper that scrolls a view toward the middle of the screen.
 */
package com.zenvidex.proxyservice.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ScrollView
import android.content.Context
import com.zenvidex.proxyservice.R
import com.zenvidex.proxyservice.utils.ScreenUtils
import com.zenvidex.proxyservice.widget.asynclayout.AsyncLayoutHelper
import com.zenvidex.proxyservice.widget.asynclayout.AsyncLayoutInflaterPlus
import com.trello.rxlifecycle.components.support.RxFragment

abstract class BaseFragment : RxFragment() {
    /**
     * Also set true when the async callback finds the activity gone, so a true value does not mean
     * the hooks ran.
     */
    @Volatile
    private var contentReady = false
    /**
     * Cleared in onDestroyView so that views from an old view hierarchy are never returned for a
     * new one.
     */
    private val viewCache = HashMap<Int, View?>()

    abstract fun getLayoutId(): Int
    open fun useContainerLayout(): Boolean = false

    /**
     * 当容器异步得到填充完成后执行
     * @param savedInstanceState Bundle
     */
    open fun onPostInit(savedInstanceState: Bundle?) {}

    open fun onPreInit(savedInstanceState: Bundle?) {}

    /**
     * Unlike BaseActivity, initViews runs before initData here.
     */
    private fun initBase(savedInstanceState: Bundle?) {
        onPreInit(savedInstanceState)
        onPostInit(savedInstanceState)
        initViews()
        initData()
    }

    fun hideKeyboard(editText: EditText?, context: Context?) {
        if (editText == null || context == null) return
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    fun showKeyboard(editText: EditText?, context: Context?) {
        if (editText == null || context == null) return
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }

    fun isContentReady(): Boolean = contentReady

    open fun initViews() {}

    // 初始化额外数据，方法可选实现
    open fun initData() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return if (useContainerLayout()) {
            // Inflated with a null parent, so the layout attributes on the XML root are not
            // resolved against the container.
            inflater.inflate(R.layout.layout_base_fragment_container, null)
        } else {
            inflater.inflate(getLayoutId(), null)
        }
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (useContainerLayout()) {
            AsyncLayoutHelper.getInflater(activity).inflate(
                getLayoutId(),
                findViewCached(R.id.BaseFragmentParentPanel) as FrameLayout?,
                object : AsyncLayoutInflaterPlus.OnInflateFinishedListener {
                    override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
                        val act = activity
                        // If the activity is gone, the view is dropped and the hooks are skipped,
                        // but isContentReady still becomes true.
                        if (act == null || act.isDestroyed || act.isFinishing) {
                            setContentReady(true)
                            return
                        }
                        parent?.addView(view)
                        // Ready is set before initBase, so the hooks already see isContentReady()
                        // as true.
                        setContentReady(true)
                        initBase(savedInstanceState)
                    }
                })
        } else {
            // Same order as the async path: ready first, then the hooks.
            contentReady = true
            initBase(savedInstanceState)
        }
    }

    fun setContentReady(value: Boolean) {
        contentReady = value
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun scrollViewToCenter(view: View, scrollView: ScrollView) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)

        val size = ScreenUtils.getScreenSize(requireActivity().windowManager)

        // Scrolls only when the view's top lies below the middle of the screen, and by how far it
        // lies below it. Example: size[1] 2000, view top 1400, scrollY 300 gives a target of 1400
        // − 1000 + 300 = 700.
        if (location[1] > size[1] / 2) {
            scrollView.smoothScrollTo(0, (location[1] - size[1] / 2 + scrollView.scrollY).toInt())
        }
    }

    open fun findViewCached(resId: Int): View? {
        // The lambda stores what findViewById returns. Before the fragment has a view it returns
        // null without caching. A stored null is looked up again, because getOrElse treats it as
        // absent.
        val view = viewCache.getOrElse(resId) {
            val target = this.view ?: return null
            target.findViewById<View>(resId).also { viewCache[resId] = it }
        }
        return view
    }

    open fun clearViewCache() {
        viewCache.clear()
    }
}
