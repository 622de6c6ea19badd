/*
 * Caps a scroll view's height at a pixel limit read from the MaxHeightScrollView styleable. Each
 * constructor chains down to the four-argument one, which reads the limit once. Measuring then
 * runs twice whenever the content would be taller than that limit.
 */
package com.britetro.narwhal.modules.tool.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.britetro.narwhal.R

class MaxHeightScrollView : ScrollView {

    constructor(context: Context) : this(context, null)

    constructor (context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context, attrs, defStyleAttr, defStyleRes)
    }


    /**
     * Limit in pixels; it stays 0 when the layout does not set the attribute.
     */
    private var maxHeight = 0

    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        // The styled-attribute array must be recycled once the value is read.
        val array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView)
        // first attribute of the MaxHeightScrollView styleable
        maxHeight = array.getDimensionPixelSize(0, 0)
        array.recycle()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The first pass finds the height the content wants. For example, with maxHeight 300 and
        // content needing 500, the second pass re-measures with AT_MOST 300, so the view ends up
        // at most 300 pixels tall.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measureHeight = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        if (MeasureSpec.getSize(measureHeight) < super.getMeasuredHeight())
            super.onMeasure(widthMeasureSpec, measureHeight)
    }

}
