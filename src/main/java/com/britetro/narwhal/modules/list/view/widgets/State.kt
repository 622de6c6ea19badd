/*
 * Radio group whose selection lives only in each option's text.isSelected flag; state is computed
 * from those flags, never stored separately.
 */
package com.britetro.narwhal.modules.list.view.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout

/**
 * 单选组：left_2、right_2 和默认隐藏的 extra。state 是选中项的序号（1、2、3），无选中为 0。
 * 未冻结时点选一项，clickObserver 收到原先选中的那项，以便取消时还原。
 */
class State @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val left_2 = ItemStatic(context)
    val right_2 = ItemStatic(context)
    val extra = ItemStatic(context).apply { visibility = GONE }
    private val items = listOf(left_2, right_2, extra)

    var isFrozen = true
    var clickObserver: ((ItemStatic?) -> Unit)? = null

    /**
     * Reading returns the position of the first selected option. Writing goes through selectItem,
     * so 0, a negative value or anything above 3 clears every option.
     */
    var state: Int
        get() = items.indexOfFirst { it.text.isSelected } + 1
        set(value) = selectItem(items.getOrNull(value - 1))

    init {
        items.forEach { item ->
            item.text.gravity = Gravity.CENTER
            addView(item, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            item.setOnClickListener {
                // A tap on a frozen group, a disabled option or the option already chosen changes
                // nothing and does not notify clickObserver.
                if (isFrozen || !item.isEnabled || item.text.isSelected) return@setOnClickListener
                val old = items.firstOrNull { it.text.isSelected }
                selectItem(item)
                // Runs only after the new option is already selected; null means nothing was
                // chosen before.
                clickObserver?.invoke(old)
            }
        }
    }

    fun selectItem(item: ItemStatic?) {
        items.forEach {
            it.text.isSelected = it == item
            it.text.setTextColor(Color.parseColor(if (it.text.isSelected) "#0F7DFF" else "#666666"))
        }
    }
}
