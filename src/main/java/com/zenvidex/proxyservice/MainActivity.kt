/*
 * Shows the activity_main layout on creation and does nothing else.
 */
package com.zenvidex.proxyservice

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zenvidex.proxyservice.R

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
