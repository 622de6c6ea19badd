/*
 * Compound LinearLayout that inflates its action layout into itself and exposes the inner
 * action_container, so callers can stack ActionItem views in it through addItem.
 */
package com.britetro.narwhal.modules.list.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.britetro.narwhal.R

class Action @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?=null,
    defStyleAttr: Int=0,
    defStyleRes: Int=0
): LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Set by the init block during construction, so addItem can be used as soon as the view
     * exists.
     */
    lateinit var container: LinearLayout

    init {
        init(context, attrs, defStyleAttr, defStyleRes)
    }

    private fun init(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_activity_segment_item_action, this)
        this.container = view.findViewById(R.id.action_container)
    }

    fun addItem(item: ActionItem) {
        container.addView(item)
    }
}
