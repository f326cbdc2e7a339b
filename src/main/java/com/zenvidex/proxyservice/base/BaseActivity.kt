/*
 * Base for the app's activities. It registers each activity with AppManager, sets up the layout,
 * runs the subclass hooks in a fixed order, and offers a shared loading dialog, keyboard helpers,
 * a view lookup cache and ImmersionBar setup. onCreate either sets the layout straight from
 * getLayoutId or, when useContainerLayout is true, inflates it through AsyncLayoutHelper into a
 * hidden container panel while a loading dialog shows. The init hooks run only after the layout is
 * attached. onDestroy releases the stored dialog and drops the activity from AppManager.
 */
package com.zenvidex.proxyservice.base

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import com.gyf.immersionbar.ImmersionBar
import com.zenvidex.proxyservice.R
import com.zenvidex.proxyservice.ui.applyFitsFlag
import com.zenvidex.proxyservice.ui.applyNavigationBarDark
import com.zenvidex.proxyservice.ui.setStatusBarColor
import com.zenvidex.proxyservice.ui.setVisible
import com.zenvidex.proxyservice.widget.LoadingDialog
import com.zenvidex.proxyservice.widget.asynclayout.AsyncLayoutHelper
import com.zenvidex.proxyservice.widget.asynclayout.AsyncLayoutInflaterPlus
import com.trello.rxlifecycle.components.support.RxAppCompatActivity

abstract class BaseActivity : RxAppCompatActivity() {
    /**
     * showLoading creates this on its first call and reuses it afterwards. onDestroy releases it.
     */
    protected var loadingDialog: LoadingDialog? = null
    /**
     * Maps view ids to the views findViewCached has looked up. Entries stay until clearViewCache
     * runs.
     */
    private val viewCache = HashMap<Int, View>()

    /**
     * Opens the system screen for the overlay permission of this package. The result comes back to
     * onActivityResult with request code 0.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun requestOverlayPermission() {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        intent.data = Uri.parse("package:$packageName")
        startActivityForResult(intent, 0)
    }

    private fun initLayout() {
        // -1 is the default from getLayoutId and means the subclass sets its own content, so
        // setContentView is skipped.
        val layoutId = getLayoutId()
        if (layoutId != -1) {
            setContentView(layoutId)
        }
    }

    private fun initBase(savedInstanceState: Bundle?) {
        // Order: onPreInit, then onPostInit, then initData before initViews, with the immersion
        // bar last, after the layout is in place.
        onPreInit(savedInstanceState)
        onPostInit(savedInstanceState)
        initData()
        initViews()
        initImmersionBar()
    }

    fun hideKeyboard(editText: EditText?, context: Context?) {
        if (editText == null || context == null) return
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    fun showKeyboard(editText: EditText?, context: Context?) {
        if (editText == null || context == null) return
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        //显示输入法
        imm.showSoftInput(editText, 0)
    }

    /**
     * Private and always null, so applyFitsFlag always receives null here.
     */
    private fun getBarFitsFlag(): Boolean? = null

    protected open fun getStatusBarColorRes(): Int? = null

    protected open fun getNavigationBarDarkOverride(): Boolean? = null

    protected open fun getTitleBarView(): View? = null

    open fun hideLoading() {
        // The isDestroyed check stops dismiss from running once the activity's window is gone.
        if (isDestroyed) return
        loadingDialog?.dismiss()
    }

    open fun showLoading(canCancel: Boolean) {
        // canCancel only takes effect when the dialog is first built. Later calls reuse it with
        // its original setting.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this, canCancel = canCancel)
        }
        loadingDialog?.show()
    }

    /**
     * This makes a new dialog on every call and does not store it in loadingDialog. hideLoading
     * and onDestroy never close it, so the caller keeps the returned dialog.
     */
    open fun showLoadingProgress(
        message: String? = null,
        canCancel: Boolean = false,
        canCanceledOnTouchOutside: Boolean = true
    ) = LoadingDialog.create(this, message, canCancel, canCanceledOnTouchOutside).also { it?.show() }

    /**
     * When this returns true, onCreate inflates getLayoutId into a container panel through the
     * async inflater instead of calling setContentView with it.
     */
    protected open fun useContainerLayout(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is registered before any layout work, so it is in AppManager's stack even
        // if inflation never finishes.
        AppManager.instance.pushActivity(this)
        if (useContainerLayout()) {
            setContentView(R.layout.layout_base_actitity_container)
            // Built with canCancel true, so later showLoading calls on this activity reuse a
            // cancellable dialog.
            showLoading(true)
            // The panel stays invisible until the inflate callback adds the inflated view to it.
            findViewCached(R.id.BaseActivityParentPanel).setVisible(false)
            AsyncLayoutHelper.getInflater(this).inflate(
                getLayoutId(),
                findViewCached(R.id.BaseActivityParentPanel) as FrameLayout?,
                object : AsyncLayoutInflaterPlus.OnInflateFinishedListener {
                    override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
                        // The callback can arrive after the activity has closed. In that case only
                        // the dialog is hidden and no init hook runs.
                        if (isDestroyed || isFinishing) {
                            hideLoading()
                            return
                        }
                        hideLoading()
                        findViewCached(R.id.BaseActivityParentPanel).setVisible(true)
                        parent?.addView(view)
                        // The listener captures savedInstanceState, so the hooks see the same
                        // bundle that onCreate received.
                        initBase(savedInstanceState)
                    }
                })
        } else {
            // Synchronous path: the layout is set and every hook runs before onCreate returns.
            initLayout()
            initBase(savedInstanceState)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // For a new intent only onPreInit runs again, with a null bundle. No other hook is
        // repeated.
        onPreInit(null)
    }

    override fun onDestroy() {
        loadingDialog?.release()
        super.onDestroy()
        AppManager.instance.finishActivity(this)
    }

    open fun initImmersionBar() {
        // With a title bar, the status bar colour and navigation bar overrides from the subclass
        // go to the extension functions even when they are null. Without one, ImmersionBar runs
        // with its defaults.
        if (getTitleBarView() != null) {
            getTitleBarView()?.let { titleBar ->
                // 使用沉浸式
                ImmersionBar.with(this)
                    .titleBar(titleBar)
                    .applyFitsFlag(getBarFitsFlag())
                    .setStatusBarColor(getStatusBarColorRes())
                    .applyNavigationBarDark(getNavigationBarDarkOverride())
                    .autoStatusBarDarkModeEnable(true)
                    .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                    .init()
            }
        } else {
            // 不使用沉浸式
            ImmersionBar.with(this).init()
        }
    }

    protected open fun onPostInit(savedInstanceState: Bundle?) {}

    open fun initViews() {}

    open fun getLayoutId(): Int {
        return -1
    }

    protected open fun onPreInit(savedInstanceState: Bundle?) {}

    protected open fun initData() {}

    /**
     * Returns the first child of android.R.id.content, which is the root set by setContentView or
     * the container layout. If nothing has been set yet, it returns the content frame itself.
     */
    fun getContentView(): View {
        val contentAndBar = findViewById<FrameLayout>(android.R.id.content)
        return if (contentAndBar.childCount > 0) {
            contentAndBar.getChildAt(0)
        } else {
            contentAndBar
        }
    }

    /**
     * The first call for an id looks it up with findViewById on the activity. Later calls return
     * the stored view until clearViewCache runs.
     */
    open fun findViewCached(resId: Int): View = viewCache.getOrPut(resId) { findViewById(resId) }

    open fun clearViewCache() {
        viewCache.clear()
    }
}
