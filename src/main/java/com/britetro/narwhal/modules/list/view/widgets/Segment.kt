/*
 * Vertical form section made of a label row above a padded, coloured container.
 */
package com.britetro.narwhal.modules.list.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.britetro.narwhal.R

/**
 * 表单的一段：标签，和放各项的容器
 */
class Segment @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val label = ItemStatic(context)
    val container = LinearLayout(context).apply {
        orientation = VERTICAL
        // Padding values are pixels. Option rows in EditEventSetupView zero the sides and clear
        // this background.
        setPadding(24, 8, 24, 8)
        setBackgroundResource(R.color.color_F5F5F5)
    }

    init {
        orientation = VERTICAL
        addView(label)
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Items go into container rather than the Segment itself, so they sit under the label inside
     * the padding.
     */
    fun addItem(item: View) {
        container.addView(item)
    }
}
