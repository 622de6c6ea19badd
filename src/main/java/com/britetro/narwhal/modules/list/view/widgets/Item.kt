/*
 * Vertical pair of a tip above a full-width EditText. The tip starts GONE, so it takes no space
 * until a caller shows it.
 */
package com.britetro.narwhal.modules.list.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 输入项：输入框，和默认隐藏的提示
 */
class Item @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val tip = TextView(context).apply { visibility = GONE }
    val edit = EditText(context)

    init {
        orientation = VERTICAL
        addView(tip)
        addView(edit, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
