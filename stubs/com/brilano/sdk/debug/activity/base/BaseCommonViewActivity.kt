// Stand-in for the debugger module's base screen: sets the layout, shows the title bar, then
// calls initViews, initContent and bindClickListeners in that order.
package com.brilano.sdk.debug.activity.base

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.brilano.sdk.debug.R
import com.brilano.sdk.debug.bean.DebuggerShareBean
import com.brilano.sdk.debug.view.TitleBar

abstract class BaseCommonViewActivity : Activity() {
    protected var titleBar: TitleBar? = null

    abstract fun getLayoutResId(): Int

    open fun isTitleBarEnabled() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        titleBar = findViewById(R.id.brilano_debug_title_bar)
        titleBar?.visibility = if (isTitleBarEnabled()) View.VISIBLE else View.GONE
        titleBar?.backButton?.setOnClickListener { onBackPressed() }
        initViews()
        initContent()
        bindClickListeners()
    }

    open fun initViews() {}

    open fun initContent() {}

    open fun bindClickListeners() {}

    open fun getShareBean(): DebuggerShareBean? = null

    fun setBarTitle(title: String) {
        titleBar?.setTitle(title)
    }

    fun setBackButtonVisible(visible: Boolean) {
        titleBar?.setBackVisible(visible)
    }
}
