/*
 * Inflates the title bar layout into this frame and keeps its back, close, title and right-text
 * containers plus the two text views inside them. The show and hide methods only toggle container
 * visibility, and the text-taking ones also set the label, so each region's starting state comes
 * from the layout. Callers attach click handling through the containers returned by the getters.
 */
package com.britetro.narwhal.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.britetro.narwhal.R

public class TitleBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    lateinit var mLeftBack: LinearLayout
    lateinit var mRightClose: LinearLayout
    lateinit var mMiddleTitle: LinearLayout
    lateinit var mRightText: LinearLayout
    lateinit var mMiddleTitleView: TextView
    lateinit var mRightTextView: TextView

    init {
        val view = View.inflate(context, R.layout.title_bar, null)
        addView(view)
        mLeftBack = view.findViewById(R.id.ll_left_back)
        mRightClose = view.findViewById(R.id.ll_right_close)
        mMiddleTitle = view.findViewById(R.id.ll_middle_title)
        mRightText = view.findViewById(R.id.ll_right_text)
        mMiddleTitleView = view.findViewById(R.id.tv_middle_title)
        mRightTextView = view.findViewById(R.id.tv_right_text)
    }

    /**
     * 右侧关闭X
     */
    fun getRightCloseView(): LinearLayout {
        return mRightClose
    }

    /**
     * 左侧返回后退
     */
    fun getLeftBackView(): LinearLayout {
        return mLeftBack
    }

    fun showLeftBack() {
        mLeftBack.visibility = View.VISIBLE
    }

    fun showRightClose() {
        mRightClose.visibility = View.VISIBLE
    }

    fun hideLeftBack() {
        mLeftBack.visibility = View.GONE
    }

    fun hideRightClose() {
        mRightClose.visibility = View.GONE
    }

    /**
     * Both right-text methods act on the same container, so a listener set through
     * getRightTextContainer stays in place when the text changes.
     */
    fun showRightText(text: String) {
        mRightText.visibility = View.VISIBLE
        mRightTextView.text = text
    }

    /**
     * 显示右侧文字内容的区域
     */
    fun getRightTextContainer(): LinearLayout {
        return mRightText
    }

    /**
     * No method here hides the title again once it is shown.
     */
    fun showMiddleTitle(text: String) {
        mMiddleTitle.visibility = View.VISIBLE
        mMiddleTitleView.text = text
    }
}
