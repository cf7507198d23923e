// Stand-in for the debugger module's TitleBar: a back button and a title.
package com.brilano.sdk.debug.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brilano.sdk.debug.R

class TitleBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val backButton = TextView(context).apply {
        id = R.id.brilano_debug_iv_back
        text = "Back"
        setPadding(32, 32, 32, 32)
        setTextColor(Color.WHITE)
    }
    val titleView = TextView(context).apply {
        setPadding(32, 32, 32, 32)
        setTextColor(Color.WHITE)
        textSize = 18f
    }

    init {
        setBackgroundColor(Color.rgb(0x37, 0x47, 0x4f))
        addView(backButton)
        addView(titleView)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setBackVisible(visible: Boolean) {
        backButton.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
