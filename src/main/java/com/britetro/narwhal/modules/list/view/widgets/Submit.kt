/*
 * Full-width button made of one centred TextView with white text on the theme colour and 24px top
 * and bottom padding. Callers set text.text and put the click listener on the Submit itself.
 */
package com.britetro.narwhal.modules.list.view.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.britetro.narwhal.R

/**
 * 弹窗底部的主按钮
 */
class Submit @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val text = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundResource(R.color.color_theme)
        setPadding(0, 24, 0, 24)
    }

    init {
        addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
