/*
 * Compound LinearLayout for one applicant row that inflates its layout into itself and exposes the
 * avatar, name and mobile views for callers to fill.
 */
package com.britetro.narwhal.modules.list.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.britetro.narwhal.R

class ApplyItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?=null,
    defStyleAttr: Int=0,
    defStyleRes: Int=0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Bound by the init block during construction, so they are ready once the view exists; the row
     * sets no content of its own.
     */
    lateinit var avatar: ImageView
    lateinit var name: TextView
    lateinit var mobile: TextView

    init {
        init(context, attrs, defStyleAttr, defStyleRes)
    }

    private fun init(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_activity_segment_item_apply_item, this)
        this.avatar = view.findViewById(R.id.apply_avatar)
        this.name = view.findViewById(R.id.apply_name)
        this.mobile = view.findViewById(R.id.apply_mobile)
    }
}
