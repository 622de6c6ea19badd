/*
 * Row of four equal-width, centred TextViews, one per event status, each labelled with that
 * status's desc.
 */
package com.britetro.narwhal.modules.list.view.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.britetro.narwhal.modules.list.repo.data.MarkerEventStatus

/**
 * 活动进度：召集中、已满员、进行中、已结束，当前阶段高亮
 */
class Progress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * associateWith keeps insertion order, so the steps are added left to right in the order
     * listed.
     */
    private val steps = listOf(
        MarkerEventStatus.Calling, MarkerEventStatus.Full, MarkerEventStatus.InProcessing, MarkerEventStatus.Close
    ).associateWith { status ->
        TextView(context).apply {
            text = status.desc
            gravity = Gravity.CENTER
        }
    }

    init {
        steps.values.forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
    }

    /**
     * At most one step matches and gets the first colour. A status outside these four leaves every
     * step unselected and in the second colour.
     */
    fun setState(state: MarkerEventStatus) {
        steps.forEach { (status, step) ->
            step.isSelected = status == state
            step.setTextColor(Color.parseColor(if (step.isSelected) "#0F7DFF" else "#B7B7B7"))
        }
    }
}
