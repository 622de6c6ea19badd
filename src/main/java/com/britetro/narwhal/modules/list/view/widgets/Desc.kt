/*
 * Vertical stack of three public TextViews, with the name at 18sp above datetime and countdown;
 * callers set all the text.
 */
package com.britetro.narwhal.modules.list.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 活动概要：名称、日期、倒计时
 */
class Desc @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val name = TextView(context).apply { textSize = 18f }
    val datetime = TextView(context)
    val countdown = TextView(context)

    init {
        orientation = VERTICAL
        addView(name)
        addView(datetime)
        addView(countdown)
    }
}
