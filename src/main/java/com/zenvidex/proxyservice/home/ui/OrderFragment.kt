/*
 * Shows the order list as a web page in BaseWebFragment, building its URL from
 * BaseConstant.MOBILE_ADDRESS and the current token. initViews gives the base class its webView,
 * and the base class then calls back here: onPageLoaded hides the loading layout and onLogout
 * posts a LoginOutEvent. showPictureDialog reloads the same list with the status bar height added.
 */
package com.zenvidex.proxyservice.home.ui

import com.eightbitlab.rxbus.Bus
import com.zenvidex.proxyservice.R
import com.zenvidex.proxyservice.base.BaseApplication
import com.zenvidex.proxyservice.base.data.BaseConstant
import com.zenvidex.proxyservice.base.data.bus.LoginOutEvent
import com.zenvidex.proxyservice.base.web.BaseWebFragment
import com.zenvidex.proxyservice.ui.setVisible
import com.zenvidex.proxyservice.utils.DisplayUtils
import kotlinx.android.synthetic.main.fragment_order.load_layout
import kotlinx.android.synthetic.main.fragment_order.webView as pageWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OrderFragment : BaseWebFragment() {
    override fun getStartUrl(): String? {
        // The start URL carries only the token; the reload in showPictureDialog also appends the
        // status bar height.
        url = BaseConstant.MOBILE_ADDRESS + "order/list?token=" + getToken()
        return url
    }

    override fun initViews() {
        // Points the base class's webView field at this layout's view; showPictureDialog later
        // loads into the same field.
        webView = pageWebView
    }

    override fun openDetail(url: String?) {
        //没有打开下一页
    }

    override fun onMenuClick() {
    }
    override fun onPageLoaded() {
        load_layout.setVisible(false)
    }
    override fun onLogout() {
        // The event is sent from the main dispatcher, so bus subscribers get it on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            Bus.send(LoginOutEvent())
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    fun showPictureDialog() {
        // A height of zero or less is sent as 0; for example, -1 gives "&height=0" and 48 gives
        // "&height=48".
        val h = if (DisplayUtils.getStatusBarHeight(BaseApplication.context) > 0) {
            DisplayUtils.getStatusBarHeight(BaseApplication.context)
        } else {
            0
        }
        url = BaseConstant.MOBILE_ADDRESS + "order/list?token=" + getToken()+"&height="+h
        // Clearing history once the new page has loaded keeps back navigation from returning to
        // the previous order list load.
        clearHistoryOnLoad = true
        webView.loadUrl(url)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
