/*
 * Hosts a four-step drill-down: integration check, network debugger, network info and source test.
 * The steps are numbered 1 to 4, so going back moves to the page one lower. Each page's fragment
 * is created on first visit, added to a shared container and cached in fragmentMap. showPage then
 * shows the target, hides every other cached fragment and hands it the selected FoldItem.
 * currentPage and currentItem record the visible step and are reused when going back, and
 * AdOperateFactory is released on destroy.
 */
package com.brilano.sdk.debug.activity

import android.app.Fragment
import com.brilano.sdk.debug.R
import com.brilano.sdk.debug.activity.base.BaseCommonViewActivity
import com.brilano.sdk.debug.bean.AdOperateFactory
import com.brilano.sdk.debug.bean.DebuggerShareBean
import com.brilano.sdk.debug.bean.FoldItem
import com.brilano.sdk.debug.bean.MediatedInfo
import com.brilano.sdk.debug.fragment.NetworkDebuggerFragment
import com.brilano.sdk.debug.fragment.NetworkDebuggerInfoFragment
import com.brilano.sdk.debug.fragment.NetworkMainIngrateStatusFragment
import com.brilano.sdk.debug.fragment.NetworkSourceTestFragment
import com.brilano.sdk.debug.fragment.base.BaseFragment
import com.brilano.sdk.debug.fragment.base.BaseIntegrateStatusFragment

class IntegrateStatusActivity : BaseCommonViewActivity() {

    companion object {
        ////////////////////// fragment page type start ///////////////////////
        const val PAGE_INTEGRATE_CHECK = 1
        const val PAGE_NETWORK_DEBUGGER = 2
        const val PAGE_NETWORK_INFO = 3
        const val PAGE_NETWORK_SOURCE_TEST = 4
        ////////////////////// fragment page type end ///////////////////////
    }
    //联盟SDK集成检查及调试信息收集
    private var currentPage = PAGE_INTEGRATE_CHECK
    private var currentItem : FoldItem? = null
    /**
     * Keyed by page number. Each fragment is created once and afterwards only shown or hidden, so
     * it stays alive across navigation within this activity.
     */
    private val fragmentMap by lazy { HashMap<Int, Fragment>() }

    override fun getLayoutResId() = R.layout.brilano_debug_ac_basic

    override fun initViews() {
        super.initViews()
        showPage(currentPage)
    }

    /**
     * Delegates to the visible cached fragment. Returns null if that page has no fragment yet or
     * its fragment is not a BaseFragment.
     */
    override fun getShareBean(): DebuggerShareBean? {
        return (fragmentMap[currentPage] as? BaseFragment)?.getShareBean()
    }

    override fun onBackPressed() {
        if(currentPage == PAGE_INTEGRATE_CHECK){
            setBackButtonVisible(false)
            super.onBackPressed()
        }else{
            (fragmentMap[currentPage] as? BaseIntegrateStatusFragment)?.let {
                // The visible fragment gets the first chance to consume back. Only when it returns
                // false does the activity step down a page.
                if(it.handleBackPressed()){
                    return
                }
            }
            // Steps down with the same item and refreshItem false. For example, page 3 goes to 2
            // and page 2 goes to 1, where the next back press leaves the activity.
            showPage(currentPage-1, currentItem, false)
        }
    }

    override fun onDestroy() {
        AdOperateFactory.release()
        super.onDestroy()
    }

    /**
     * Sets the state and title first, then does all fragment changes in one transaction. bindItem
     * is called only when item is non-null, and refreshItem is passed through unchanged.
     */
    fun showPage(pageType : Int ,item: FoldItem? = null, refreshItem: Boolean = true){
        currentPage = pageType
        currentItem = item
        setBarTitle(buildTitle(currentPage, item?.networkStatus, item?.debuggerInfo))

        val transaction = fragmentManager?.beginTransaction()
        transaction?.let {
            val currentFragment : Fragment = fragmentMap[pageType] ?: run {
                // Any page number other than 1, 2 or 3 creates the source test fragment.
                val newFragment = if(currentPage == PAGE_INTEGRATE_CHECK){
                    NetworkMainIngrateStatusFragment.newInstance()
                }else if(currentPage == PAGE_NETWORK_DEBUGGER){
                    NetworkDebuggerFragment.newInstance()
                }else if(currentPage == PAGE_NETWORK_INFO){
                    NetworkDebuggerInfoFragment.newInstance()
                }else {
                    NetworkSourceTestFragment.newInstance()
                }

                // The fragment is tagged with its class simple name and stored in the map before
                // the loop below, so the same transaction shows it.
                transaction.add(
                    R.id.brilano_debug_ac_content_container,
                    newFragment,
                    newFragment::class.java.simpleName
                )

                fragmentMap[currentPage] = newFragment
                newFragment
            }

            // Only cached pages are visited, so pages never opened need no hide call.
            fragmentMap.keys.forEach {key ->
                if(pageType == key){
                    transaction.show(currentFragment)
                    currentItem?.let {
                        (currentFragment as? BaseIntegrateStatusFragment)?.bindItem(it, refreshItem)
                    }
                }else{
                    transaction.hide(fragmentMap[key])
                }
            }

            transaction.commitAllowingStateLoss()

            // The back button is visible on pages 2 and 4 and hidden on 1 and 3. Pressing back
            // still steps down from page 3.
            when(currentPage){
                PAGE_INTEGRATE_CHECK -> {
                    setBackButtonVisible(false)
                }
                PAGE_NETWORK_DEBUGGER -> {
                    setBackButtonVisible(true)
                }
                PAGE_NETWORK_INFO -> {
                    setBackButtonVisible(false)
                }
                PAGE_NETWORK_SOURCE_TEST -> {
                    setBackButtonVisible(true)
                }
            }

        }
    }

    /**
     * 构建标题
     */
    private fun buildTitle(page: Int, status : MediatedInfo.NetworkStatus?, info: MediatedInfo.NetworkDebuggerInfo?) : String {
        // Pages 2 and 3 format the network status name into their string, using an empty name when
        // status is null. Page 4 and any other number use the debugger info mode, or a fixed
        // string when the mode is null.
        return if(page == PAGE_INTEGRATE_CHECK){
            getString(R.string.brilano_debug_network_integrate_check)
        }else if(page == PAGE_NETWORK_DEBUGGER){
            getString(R.string.brilano_debug_network_debugger, status?.name?:"")
        }else if(page == PAGE_NETWORK_INFO){
            getString(R.string.brilano_debug_network_debugger_info, status?.name?:"")
        }
        else{
            info?.mode ?: getString(R.string.brilano_debug_network_debugger_mode)
        }
    }
}
