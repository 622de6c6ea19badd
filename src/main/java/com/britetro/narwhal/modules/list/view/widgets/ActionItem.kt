/*
 * Compound RelativeLayout that shows one action icon, taking its drawable from the ActionItem
 * styleable attributes when they are given.
 */
package com.britetro.narwhal.modules.list.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout

import com.britetro.narwhal.R

class ActionItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?=null,
    defStyleAttr: Int=0,
    defStyleRes: Int=0
): RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {
    lateinit var icon: ImageView

    init {
        init(context, attrs, defStyleAttr, defStyleRes)
    }

    private fun init(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_activity_segment_item_action_item, this)
        icon = findViewById(R.id.action_icon)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActionItem)
        // Index 0 is the first attribute in the ActionItem styleable; if it holds no resource, the
        // ic_share drawable is used.
        val src = typedArray.getResourceId(0, R.drawable.ic_share)
        icon.setImageResource(src)
        // Recycled only after the value has been read, because the array must not be used once it
        // is released.
        typedArray.recycle()
    }
}
