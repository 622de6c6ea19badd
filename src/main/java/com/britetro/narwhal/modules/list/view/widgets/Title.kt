/*
 * Title bar with an image button at its natural size on the left and a title filling the rest.
 */
package com.britetro.narwhal.modules.list.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 详情弹窗的标题栏：左侧按钮和标题
 */
class Title @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val titleLeft = ImageView(context)
    val titleText = TextView(context).apply {
        textSize = 18f
        gravity = Gravity.CENTER
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(titleLeft, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Zero width with weight 1 gives the title all remaining space, so its centred text sits
        // between the button and the right edge.
        addView(titleText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }
}
