/*
 * Debug home screen. Every non-title child of the root layout opens a page: device info or SDK
 * settings through DeviceInfoActivity with a page-type extra, the integration check, or the online
 * placement flow through its gated starter. initContent prepares DebugModeManager and registers a
 * listener that shows or hides a version tip from the reported SDK info. The mediated-check label
 * is refreshed on every resume.
 */
package com.brilano.sdk.debug.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brilano.sdk.core.debugger.api.DebuggerSdkInfo
import com.brilano.sdk.debug.R
import com.brilano.sdk.debug.activity.base.BaseCommonViewActivity
import com.brilano.sdk.debug.manager.DebugModeManager
import com.brilano.sdk.debug.manager.DebugSdkBridge
import com.brilano.sdk.debug.view.TitleBar

/**
 * describe : 调试页首页面
 */
class MainActivity : BaseCommonViewActivity() {

    private var rootLayout: ViewGroup? = null
    private var mediatedCheckText: TextView? = null
    /**
     * One lambda is shared by all wired children and dispatches on view id. Clicks on any other id
     * do nothing.
     */
    private val clickListener by lazy {
        { view: View ->
            when (view.id) {
                R.id.brilano_debug_tv_basic_info -> {
                    val intent = Intent(this, DeviceInfoActivity::class.java)
                    intent.putExtra(DeviceInfoActivity.PAGE_TYPE_KEY, DeviceInfoActivity.PAGE_TYPE_BASIC_INFO)
                    startActivity(intent)
                }
                R.id.brilano_debug_tv_sdk_setting -> {
                    val intent = Intent(this, DeviceInfoActivity::class.java)
                    intent.putExtra(DeviceInfoActivity.PAGE_TYPE_KEY, DeviceInfoActivity.PAGE_TYPE_SDK_SETTING)
                    startActivity(intent)
                }
                R.id.brilano_debug_tv_mediated_check -> {
                    startActivity(Intent(this, IntegrateStatusActivity::class.java))
                }
                R.id.brilano_debug_tv_ad_test_online -> {
                    // Goes through the companion starter, which may show a dialog instead of
                    // opening the page.
                    OnlinePlacementActivity.startActivity(this)
                }

            }
        }
    }

    override fun getLayoutResId() = R.layout.brilano_debug_ac_main

    override fun initContent() {
        super.initContent()
        DebugModeManager.prepare()
        // The listener returns early if the layout has no version tip view. Otherwise it sets the
        // tip's visibility from whatever DebugSdkBridge decides for this SDK info.
        DebugModeManager.addSdkInfoListener { sdkInfo: DebuggerSdkInfo ->
            val versionTipView = findViewById<TextView>(R.id.brilano_debug_tv_version_tip) ?: return@addSdkInfoListener
            versionTipView.isSelected = true
            versionTipView.visibility = if (DebugSdkBridge.shouldHideVersionTip(sdkInfo)) View.GONE else View.VISIBLE
        }
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        // Reads rootLayout, which initViews assigns. If it is still null, the count is 0 and no
        // listener is bound.
        val count = rootLayout?.childCount ?: 0
        for (i in 0 until count) {
            // Only direct children are wired, and the TitleBar is skipped so its clicks are not
            // routed to this dispatcher.
            rootLayout?.getChildAt(i)?.takeIf { it !is TitleBar }?.setOnClickListener(clickListener)

        }
    }

    override fun initViews() {
        super.initViews()
        rootLayout = findViewById(R.id.brilano_debug_ll_root)
        mediatedCheckText = findViewById(R.id.brilano_debug_tv_mediated_check)
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on each resume so the label follows any debug-mode change made while this
        // screen was in the background.
        updateMediatedCheckText()
    }

    private fun updateMediatedCheckText() {
       val open = DebugModeManager.isDebugMode()
        val textView = mediatedCheckText ?: return
        textView.text = if (open) {
            getString(R.string.brilano_debug_mediated_check_open)
        } else {
            getString(R.string.brilano_debug_mediated_check_close)
        }
    }
}
