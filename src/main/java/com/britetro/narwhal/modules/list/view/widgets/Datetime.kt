/*
 * Builds a row of two date TextViews split by a fixed separator, both filled through FormatUtil.
 * Each view has its own click listener, which opens a DatePickerDialog seeded by parsing that
 * view's current text and writes the chosen date back to the same view.
 */
package com.britetro.narwhal.modules.list.view.widgets

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.britetro.narwhal.utils.FormatUtil
import java.util.Calendar
import java.util.Date

/**
 * 起止日期，默认今天到明天；可用时点日期弹出日期选择
 */
class Datetime @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val from = TextView(context)
    val to = TextView(context)

    init {
        val today = Date()
        from.text = FormatUtil.formatDate(today)
        to.text = FormatUtil.formatDate(FormatUtil.tomorrow(today))
        addView(from, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(TextView(context).apply { text = "至" })
        addView(to, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        listOf(from, to).forEach { date -> date.setOnClickListener { pick(date) } }
    }

    /** Takes the date part of "yyyy-MM-ddTHH:mm:ss"; a missing end keeps its text. */
    fun setDate(start: String?, end: String?) {
        start?.take(10)?.let { from.text = it }
        end?.take(10)?.let { to.text = it }
    }

    /**
     * Disabling has to reach both children, because the click listeners sit on them and a disabled
     * view does not fire its click listener.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        from.isEnabled = enabled
        to.isEnabled = enabled
    }

    private fun pick(date: TextView) {
        val calendar = Calendar.getInstance().apply { time = FormatUtil.parseDate(date.text.toString()) }
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            date.text = FormatUtil.formatDate(calendar.time)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }
}
