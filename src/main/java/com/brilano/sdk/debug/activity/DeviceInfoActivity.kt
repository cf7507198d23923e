/*
 * Shows one of two fragments in a shared content container, picked by an integer extra on the
 * launching intent, and sets the title bar to match. The picked fragment is kept in
 * currentFragment so the share action can delegate to it. Until initContent has run, getShareBean
 * returns null.
 */
package com.brilano.sdk.debug.activity

import com.brilano.sdk.debug.R
import com.brilano.sdk.debug.activity.base.BaseCommonViewActivity
import com.brilano.sdk.debug.bean.DebuggerShareBean
import com.brilano.sdk.debug.fragment.BasicInfoFragment
import com.brilano.sdk.debug.fragment.SdkSettingFragment
import com.brilano.sdk.debug.fragment.base.BaseFragment

/**
 * describe : 设备信息/sdk设置展示页面
 */
class DeviceInfoActivity : BaseCommonViewActivity() {

    companion object {
        const val PAGE_TYPE_KEY = "page_type_key"

        const val PAGE_TYPE_BASIC_INFO = 1
        const val PAGE_TYPE_SDK_SETTING = 2

        const val PAGE_TYPE_DEFAULT = PAGE_TYPE_BASIC_INFO
    }

    private var currentFragment: BaseFragment? = null

    override fun getLayoutResId() = R.layout.brilano_debug_ac_basic

    override fun isTitleBarEnabled() = true

    override fun initContent() {
        super.initContent()

        // A missing intent and a missing extra both fall back to the basic info page.
        val type = intent?.getIntExtra(PAGE_TYPE_KEY, PAGE_TYPE_BASIC_INFO)?: PAGE_TYPE_BASIC_INFO
        // Any value other than PAGE_TYPE_BASIC_INFO, including an unknown number such as 3, opens
        // the SDK setting fragment.
        val fragment = if (type == PAGE_TYPE_BASIC_INFO) BasicInfoFragment.newInstance() else SdkSettingFragment()
        currentFragment = fragment

        // The fragment is replaced rather than added, so the container holds a single fragment.
        // commitAllowingStateLoss lets the commit run even after the activity state has been
        // saved.
        fragmentManager?.beginTransaction()?.apply {
            replace(R.id.brilano_debug_ac_content_container, fragment)
        }?.commitAllowingStateLoss()

        setBarTitle(getString(if (type==PAGE_TYPE_BASIC_INFO) R.string.brilano_debug_basic_info else R.string.brilano_debug_sdk_setting))

    }

    override fun getShareBean(): DebuggerShareBean? {
        return currentFragment?.getShareBean()
    }
}
