/*
 * Runs a three-step fragment flow (config, debug, source debug) that works like the integration
 * flow. The pages are numbered 1 to 3, each fragment is created on first visit and cached, the
 * target is shown and the rest hidden, and back steps to page - 1 unless the visible fragment
 * consumes it. The companion startActivity gates entry on debug mode, a debug key and a minimum
 * SDK version. When a check yields a tip, it shows an alert instead of launching directly.
 */
package com.brilano.sdk.debug.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Context
import android.content.Intent
import com.brilano.sdk.core.api.ATSDK
import com.brilano.sdk.debug.R
import com.brilano.sdk.debug.activity.base.BaseCommonViewActivity
import com.brilano.sdk.debug.bean.AdOperateFactory
import com.brilano.sdk.debug.bean.FoldItem
import com.brilano.sdk.debug.fragment.base.BaseOnlinePlcFragment
import com.brilano.sdk.debug.fragment.onlineplc.OnlinePlcCfgFragment
import com.brilano.sdk.debug.fragment.onlineplc.OnlinePlcDebugFragment
import com.brilano.sdk.debug.fragment.onlineplc.OnlinePlcSourceDebugFragment
import com.brilano.sdk.debug.manager.DebugModeManager
import com.brilano.sdk.debug.manager.DebugSdkBridge
import com.brilano.sdk.debug.util.compareVersion
import com.brilano.sdk.debug.util.getResString
import com.brilano.sdk.debug.util.normalizeVersion

class OnlinePlacementActivity : BaseCommonViewActivity() {

    private var currentPage = PAGE_CFG
    private var currentItem: FoldItem? = null
    /**
     * Keyed by page number. Each fragment is created once, then only shown or hidden.
     */
    private val fragmentMap by lazy { HashMap<Int, Fragment>() }

    override fun getLayoutResId() = R.layout.brilano_debug_ac_basic

    override fun initViews() {
        super.initViews()
        showPage(currentPage)
    }

    override fun onBackPressed() {
        if (currentPage == PAGE_CFG) {
            super.onBackPressed()
        } else {
            (fragmentMap[currentPage] as? BaseOnlinePlcFragment)?.let {
                if (it.handleBackPressed())
                    return
            }

            showPage(currentPage - 1, currentItem, false)
        }
    }

    override fun onDestroy() {
        AdOperateFactory.release()
        super.onDestroy()
    }

    fun showPage(pageType: Int, item: FoldItem? = null, refreshItem: Boolean = true) {
        currentPage = pageType
        currentItem = item
        setBarTitle(buildTitle(currentPage))

        // When there is no fragment manager, the method returns before any fragment change, but
        // the title and state above have already been updated.
        val transaction = fragmentManager?.beginTransaction() ?: return
        val currentFragment: Fragment = fragmentMap[pageType] ?: run {
            // Any page other than 1 or 2 creates the source debug fragment.
            val newFragment = if (currentPage == PAGE_CFG) {
                OnlinePlcCfgFragment.newInstance()
            } else if (currentPage == PAGE_DEBUG) {
                OnlinePlcDebugFragment.newInstance()
            } else {
                OnlinePlcSourceDebugFragment.newInstance()
            }
            // The fragment is cached before the loop below, so the same transaction shows the new
            // fragment and hides the others.
            transaction.add(R.id.brilano_debug_ac_content_container, newFragment, newFragment::class.java.simpleName)
            fragmentMap[currentPage] = newFragment
            newFragment
        }
        fragmentMap.keys.forEach { key ->
            if (pageType == key) {
                transaction.show(currentFragment)
                // bindItem runs only when an item is set. refreshItem is false when arriving by
                // back navigation.
                currentItem?.let {
                    (currentFragment as? BaseOnlinePlcFragment)?.bindItem(it, refreshItem)
                }
            } else {
                transaction.hide(fragmentMap[key])
            }
        }

        transaction.commitAllowingStateLoss()
    }

    private fun buildTitle(page: Int): String {
        return if (page == PAGE_CFG) {
            getString(R.string.brilano_debug_ol_plc_cfg_title)
        } else if (page == PAGE_DEBUG) {
            getString(R.string.brilano_debug_ol_plc_debug_title)
        } else {
            getString(R.string.brilano_debug_ol_plc_source_debug_title)
        }
    }

    companion object {
        const val PAGE_CFG = 1
        const val PAGE_DEBUG = 2
        const val PAGE_SOURCE_DEBUG = 3

        /**
         * The installed SDK version must compare at or above this value, or entry is refused with
         * a tip.
         */
        private const val MIN_SDK_VERSION = "6.3.67"

        fun startActivity(context: Context) {
            val debugMode = DebugModeManager.isDebugMode()
            val debugKey = DebugSdkBridge.getDebugKey()
            // A null SDK version name is replaced by an empty string before the comparison.
            val sdkVersion = ATSDK.getSDKVersionName()?.normalizeVersion()?:""
            val sdkCompatible = sdkVersion.compareVersion(MIN_SDK_VERSION) >= 0
            // The checks run in priority order and only the first tip applies. With debug mode on,
            // the key and version are never consulted. An empty tip means every check passed.
            val toastTip = if (debugMode) {
                getResString(R.string.brilano_debug_ol_enter_tip_for_debug_mode)
            } else if (debugKey.isNullOrEmpty()) {
                getResString(R.string.brilano_debug_ol_enter_tip_for_debug_key)
            } else if (!sdkCompatible) {
                getResString(R.string.brilano_debug_ol_enter_tip_for_debug_version, sdkVersion)
            } else {
                ""
            }
            if(toastTip.isNotEmpty()) {
                val builder = AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.brilano_debug_debug_mode_tip_title))
                    .setMessage(toastTip)
                    .setPositiveButton(
                        context.getString(R.string.brilano_debug_debug_mode_tip_confirm)
                    ) { dialog, _ ->
                        dialog.dismiss()
                        // Only the debug-mode tip launches on confirm. For the key and version
                        // tips, confirm just closes the dialog.
                        if (debugMode) {
                            val intent = Intent(context, OnlinePlacementActivity::class.java)
                            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an
                            // activity.
                            if (context !is Activity) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            context.startActivity(intent)
                        }
                    }
                // The debug-mode case is recognised by comparing the resolved text, so only that
                // dialog gets a cancel button that closes without launching.
                if(toastTip == getResString(R.string.brilano_debug_ol_enter_tip_for_debug_mode)){
                    builder.setNegativeButton(context.getString(R.string.brilano_debug_debug_mode_tip_cancel)) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
                builder.create().show()
            }else {
                // All checks passed, so the activity opens directly without a dialog.
                val intent = Intent(context, OnlinePlacementActivity::class.java)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
    }
}
