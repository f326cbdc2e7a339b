/*
 * Shows the "mine" web page in a tab, passing the login token in the URL. When the page asks to
 * log out, it posts LoginOutEvent, which HomeActivity turns into a logout request.
 * showPictureDialog reloads the page with the status bar height added.
 */
package com.zenvidex.proxyservice.home.ui

import android.widget.ImageView

import com.zenvidex.proxyservice.R
import com.zenvidex.proxyservice.base.BaseApplication
import com.zenvidex.proxyservice.base.data.BaseConstant
import com.zenvidex.proxyservice.base.data.bus.LoginOutEvent
import com.zenvidex.proxyservice.base.web.BaseWebFragment
import com.zenvidex.proxyservice.ui.setVisible
import com.zenvidex.proxyservice.utils.DisplayUtils

import com.eightbitlab.rxbus.Bus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MineFragment : BaseWebFragment() {

    override fun initViews() {
        // The web view comes from this fragment's layout, so it exists only once the view is
        // created.
        webView = requireView().findViewById(R.id.webView)
    }

    override fun getLayoutId(): Int = R.layout.fragment_mine
    override fun getStartUrl(): String? {
        // The start URL carries only the token. Only showPictureDialog appends the status bar height.
        url = BaseConstant.MOBILE_ADDRESS + "mine/mine?token=" + token
        return url
    }

    override fun onPageLoaded() {
        // Hides the loading image once the page has finished loading.
        val loadingView = requireView().findViewById<ImageView>(R.id.load_layout)
        loadingView.setVisible(false)
    }

    override fun onMenuClick() {

    }

    override fun onLogout() {
        // Sends the event on the main thread, where HomeActivity's bus subscription makes the
        // logout request.
        GlobalScope.launch (Dispatchers.Main){
            Bus.send(LoginOutEvent())
        }
    }

    fun showPictureDialog(){
        // Uses the status bar height when it is positive and 0 otherwise.
        val height = if (DisplayUtils.getStatusBarHeight(BaseApplication.context) > 0) DisplayUtils.getStatusBarHeight(
            BaseApplication.context
        ) else 0
        url = BaseConstant.MOBILE_ADDRESS + "mine/mine?token=" + token + "&height=" + height
        // History is cleared once the reload has loaded, so back cannot return to the old page.
        clearHistoryOnLoad = true
        webView.loadUrl(url)
    }

    override fun openDetail(url: String?) {

    }


}
