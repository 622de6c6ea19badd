/*
 * One row of the mine screen: an icon, a name and a count. The name and icon are read from XML
 * attributes at creation, and all three can be changed later through the setters.
 */
package com.britetro.narwhal.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.britetro.narwhal.R

/**
 *  "我的"的item
 */
class MineItemView@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(
    context,
    attrs
)  {

    lateinit var mItemImageView: ImageView
    lateinit var mItemNameView: TextView
    lateinit var mItemCountView: TextView
    var mItemName: String? = null

    init {
        val view: View = inflate(context, R.layout.mine_item_view, null)
        addView(view)
        mItemNameView = view.findViewById(R.id.tv_item_name)
        mItemCountView = view.findViewById(R.id.tv_item_count)
        mItemImageView = view.findViewById(R.id.iv_item_icon)

        // attrs is forced non-null, so creating this view in code without attributes throws a
        // NullPointerException.
        val array = context.obtainStyledAttributes(attrs!!, R.styleable.ItemProfile)

        // 获得资源id
        mItemName = array.getString(0)
        // Index 0 is the name and index 1 the icon, in the order of the ItemProfile styleable;
        // with no icon given, ic_account_mark is used.
        val imageResId: Int =
            array.getResourceId(1, R.drawable.ic_account_mark)

        mItemImageView.setBackgroundResource(imageResId)

        // Recycle only after the last read from array.
        array.recycle()

        mItemNameView.text = mItemName

    }

    fun setImageResource(res: Int) {
        mItemImageView.setBackgroundResource(res)
    }

    fun setItemCount(count: String) {
        mItemCountView.text = count
    }

    fun setItemName(name: String) {
        mItemNameView.text = name
    }
}
