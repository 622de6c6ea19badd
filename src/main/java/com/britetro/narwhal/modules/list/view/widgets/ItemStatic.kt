/*
 * FrameLayout around one public TextView; State uses that TextView's isSelected as whether the
 * option is chosen.
 */
package com.britetro.narwhal.modules.list.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

/**
 * 只读的一行文字
 */
class ItemStatic @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val text = TextView(context)

    init {
        addView(text)
    }
}
