/*
 * A toggleable tool button whose click flips its selected state and reports the new state to
 * onSelectedChangeListener. When isCascade is on, a weak reference shared by all instances tracks
 * the selected cascading tool, so clicking a different one first deselects the old one and sends
 * it a (false, false) callback. With canFlip false, a tap can only select the tool. forceClick
 * briefly lifts that lock so code can still toggle it.
 */
package com.britetro.narwhal.modules.map.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.britetro.narwhal.R
import java.lang.ref.WeakReference

class MapToolView : LinearLayout{
    companion object {
        /**
         * Shared by every instance and null when no cascading tool is selected. The reference is
         * weak, so it does not keep a removed view alive.
         */
        var currentSelectedTool: WeakReference<MapToolView>? = null
    }


    /**
     * The first argument is the new selected state. The second is true when this tool's own click
     * caused the change, and false when another cascading tool took the selection away.
     */
    var onSelectedChangeListener: ((Boolean, Boolean) -> Unit)? = null
    //只允许一个选中
    var isCascade = true
    //开启和关闭都可以被点击
    var canFlip: Boolean = true

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs, defStyleAttr, defStyleRes)
        setOnClickListener {
            if (canFlip || !it.isSelected) {//可以切换，或者没有选中，才能操作
                if (isCascade && currentSelectedTool?.get() != this) {//开启了互斥，且当前选中的不是自己，则先取消之前选中的
                    currentSelectedTool?.get()?.let {
                        it.isSelected = false
                        it.onSelectedChangeListener?.invoke(false, false)
                    }
                }
                //true 表示本身被点击
                it.isSelected = !it.isSelected
                // The listener runs after isSelected has already been flipped, so it sees the
                // final state.
                onSelectedChangeListener?.invoke(it.isSelected, true)
                if (isCascade) {
                    // When a cascading tool deselects itself, the shared slot is cleared, so the
                    // next tool clicked has nothing to deselect.
                    currentSelectedTool = if (it.isSelected) WeakReference(this) else null
                }
            }
        }
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        LayoutInflater.from(context).inflate(R.layout.view_map_tool, this)
        // Attributes are read by position: index 0 is the icon resource (0 when absent) and index
        // 1 is the label text.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FuncButton)
        findViewById<ImageView>(R.id.funcIcon).setImageResource(typedArray.getResourceId(0, 0))
        findViewById<TextView>(R.id.funcText).text = typedArray.getString(1)
        typedArray.recycle()
    }

    /**
     * Goes through the normal click path even when canFlip is false, then restores the flag.
     * Listeners still receive isClicked as true.
     */
    fun forceClick() {
        val savedCanFlip = canFlip
        canFlip = true
        performClick()
        canFlip = savedCanFlip
    }

}
