/*
 * Displays a three-tab selector inflated from a layout. Each tab reports its index to
 * onSelectedListener when clicked. Clicking does not change the highlight; the caller must call
 * select with the index to move it. selectedIndicator remembers the highlighted tab, so the next
 * select call can restore its plain look.
 */
package com.britetro.narwhal.modules.tool.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.britetro.narwhal.R

class ToolContentIndicator : LinearLayout {
    /**
     * Tab indices are 0, 1 and 2, and they are the same values passed to onSelect and accepted by
     * select.
     */
    private val indexOfGuideline = 1
    private val indexOfUtility = 2
    private var indexOfEncyclopedia = 0
    private var selectedIndicator: TextView? = null

    /**
     * It may be null; a click is then ignored.
     */
    var onSelectedListener: OnSelectedListener? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init(context, attrs, defStyleAttr, defStyleRes)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    /**
     * The tab views come from the inflated layout, so these ids must exist in
     * view_tool_content_indicator.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        LayoutInflater.from(context).inflate(R.layout.view_tool_content_indicator, this)
        findViewById<TextView>(R.id.encyclopedia).setOnClickListener {
            onSelectedListener?.onSelect(indexOfEncyclopedia)
        }
        findViewById<TextView>(R.id.guideline).setOnClickListener {
            onSelectedListener?.onSelect(indexOfGuideline)
        }
        findViewById<TextView>(R.id.utility).setOnClickListener {
            onSelectedListener?.onSelect(indexOfUtility)
        }
    }

    fun select(index: Int) {
        val textView: TextView = when (index) {
            indexOfEncyclopedia -> {
                findViewById(R.id.encyclopedia)
            }
            indexOfGuideline -> {
                findViewById(R.id.guideline)
            }
            indexOfUtility -> {
                findViewById(R.id.utility)
            }
            else -> {
                findViewById(R.id.encyclopedia)
            }
        }
        // It resets the previously highlighted tab before the new one is styled; on the first call
        // nothing is highlighted yet, so this is skipped.
        selectedIndicator?.setTextColor(Color.parseColor("#7E1B2220"))
        selectedIndicator?.background = null
        textView.setTextColor(Color.parseColor("#FFFFFFFF"))
        textView.background = textView.context?.getDrawable(R.drawable.bg_category)
        selectedIndicator = textView
    }

    interface OnSelectedListener {
        fun onSelect(index: Int)
    }

}
