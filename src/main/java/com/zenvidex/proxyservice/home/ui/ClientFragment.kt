/*
 * Shows the client list page in a web view inherited from BaseWebFragment, building its address
 * from BaseConstant.MOBILE_ADDRESS and the current token. initViews points the inherited webView
 * field at this layout's view, and showPictureDialog loads into that field. getStartUrl supplies
 * the first address. showPictureDialog rebuilds it with the status bar height and reloads. Once a
 * page finishes, load_layout is hidden, and a logout posts a LoginOutEvent on the main dispatcher.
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
import kotlinx.android.synthetic.main.fragment_client.load_layout
import kotlinx.android.synthetic.main.fragment_client.webView as contentWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ClientFragment : BaseWebFragment() {

    override fun getLayoutId() = R.layout.fragment_client

    override fun initViews() {
        webView=contentWebView


    }

    /**
     * The first load carries only the token; showPictureDialog appends the status bar height.
     */
    override fun getStartUrl(): String? {
        // Also stores the address in the inherited url field. For example, a token of abc gives
        // MOBILE_ADDRESS + "client/list?token=abc".
        url=BaseConstant.MOBILE_ADDRESS + "client/list?token=" + getToken()
        return url
    }

    override fun onMenuClick() {

    }

    fun showPictureDialog() {
        // A height of zero or less is sent as 0. For example, 63 yields "&height=63", while -1
        // yields "&height=0".
        val height =if( DisplayUtils.getStatusBarHeight(BaseApplication.context)>0){
            DisplayUtils.getStatusBarHeight(BaseApplication.context)
        }else{
            0
        }
                url =
                BaseConstant.MOBILE_ADDRESS + "client/list?token=" + getToken()+"&height="+height

                // History is cleared once the reload has loaded so that back navigation cannot
                // return to a page loaded with an older token or height.
                clearHistoryOnLoad = true
                webView.loadUrl(url)
    }
    override fun onPageLoaded() {
        // Hides the loading overlay once the page has finished loading.
        load_layout.setVisible(false)
    }

    override fun onLogout() {
        // Sends the event from a coroutine on the main dispatcher, whatever thread onLogout was
        // called on.
        GlobalScope.launch(Dispatchers.Main) {
            Bus.send(LoginOutEvent())
        }

    }

    override fun openDetail(value: String?) {

    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

}
