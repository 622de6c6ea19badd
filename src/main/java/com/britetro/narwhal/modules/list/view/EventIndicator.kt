/*
 * Two-tab indicator for markers (index 0) and events (index 1). Tapping a tab only reports its
 * index to onSelectedListener, and the owner must call select to move the highlight. select gives
 * the previous tab grey text with no drawable, gives the new tab dark text with the indicator
 * drawable below it, and keeps the new tab in selectedIndicator.
 */
package com.britetro.narwhal.modules.list.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.britetro.narwhal.R

class EventIndicator @JvmOverloads constructor(context : Context, attributeSet: AttributeSet? = null,
                     defStyleAttr : Int = 0,  defStyleRes : Int = 0
                    ) : LinearLayout(context,attributeSet, defStyleAttr, defStyleRes) {

    private val indicatorDrawable = resources.getDrawable(R.drawable.ic_indicator_selected, null)
    private var indexOfMarkers = 0
    private val indexOfEvents = 1

    /**
     * Null until the first select call, so that first call has no previous tab to reset.
     */
    private var selectedIndicator : TextView? = null
    init {
        init(context, attributeSet, defStyleAttr, defStyleRes)
    }

    var onSelectedListener : OnSelectedListener? = null

    private fun init(context: Context, attributeSet: AttributeSet?, defStyleAttr : Int,  defStyleRes : Int) {
        LayoutInflater.from(context).inflate(R.layout.view_event_tab_indicator, this)

        findViewById<TextView>(R.id.markers).setOnClickListener {
            onSelectedListener?.onSelect(indexOfMarkers)
        }
        findViewById<TextView>(R.id.events).setOnClickListener {
            onSelectedListener?.onSelect(indexOfEvents)
        }

    }

    /**
     * Any index other than 1 highlights markers, e.g. select(7) acts like select(0).
     */
    fun select(index : Int){
        val curIndicator =
            if (index == indexOfMarkers){
                findViewById<TextView>(R.id.markers)
            } else if (index == indexOfEvents){
                findViewById(R.id.events)
            }else {
                findViewById(R.id.markers)
            }

        selectedIndicator?.let {
            it.setTextColor(Color.parseColor("#B7B7B7"))
            it.setCompoundDrawables(null, null, null, null)
        }
        curIndicator.setTextColor(Color.parseColor("#2D3E62"))
        // The intrinsic-bounds variant is needed because setCompoundDrawables draws nothing for a
        // drawable whose bounds were never set.
        curIndicator.setCompoundDrawablesWithIntrinsicBounds(null,null,null,indicatorDrawable)
        selectedIndicator = curIndicator
    }

    interface OnSelectedListener{
        fun onSelect(index : Int)
    }

}
