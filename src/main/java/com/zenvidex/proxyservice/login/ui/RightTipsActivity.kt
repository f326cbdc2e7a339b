/*
 * Shows one of two fixed texts, picked by the tips_type extra, with a matching title in the header
 * bar.
 */
package com.zenvidex.proxyservice.login.ui

import android.widget.TextView
import com.zenvidex.proxyservice.R
import com.zenvidex.proxyservice.base.BaseActivity
import com.zenvidex.proxyservice.widget.HeaderBar

/**
 * 服务条款（tips_type 0）或隐私政策（tips_type 1）。
 */
class RightTipsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_right_tips

    override fun initViews() {
        // A missing extra reads as 0, so any value other than 1 shows the service terms.
        val privacy = intent.getIntExtra("tips_type", 0) == 1
        findViewById<HeaderBar>(R.id.header_bar).titleView
            .setText(if (privacy) R.string.privacy_title else R.string.service_terms_title)
        findViewById<TextView>(R.id.tips_content)
            .setText(if (privacy) R.string.privacy_content else R.string.service_terms_content)
    }
}
