// Stand-ins for the debugger module's fragment bases: each page shows its name.
package com.brilano.sdk.debug.fragment.base

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brilano.sdk.debug.bean.DebuggerShareBean
import com.brilano.sdk.debug.bean.FoldItem

open class BaseFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            text = this@BaseFragment.javaClass.simpleName
            setPadding(32, 32, 32, 32)
        }

    open fun getShareBean(): DebuggerShareBean? = null
}

/** A page of a stack of pages: it may take back itself, and shows the item it is given. */
open class BaseItemFragment : BaseFragment() {
    var item: FoldItem? = null

    open fun handleBackPressed() = false

    fun bindItem(item: FoldItem, refresh: Boolean) {
        this.item = item
    }
}

open class BaseIntegrateStatusFragment : BaseItemFragment()

open class BaseOnlinePlcFragment : BaseItemFragment()
