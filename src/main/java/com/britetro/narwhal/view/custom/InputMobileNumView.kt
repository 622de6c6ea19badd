/*
 * Wraps a phone number field with a clear button, an error tip and an underline. A text watcher
 * keeps them in step with the text: the clear button shows only when there is text, and the tip
 * and a red underline show only when the text is longer than 11 characters.
 */
package com.britetro.narwhal.view.custom

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.britetro.narwhal.R

/**
 *  手机号输入框，提供错误信息
 */
class InputMobileNumView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    lateinit var tvTip: TextView

    lateinit var editMobile: EditText
    lateinit var clearMobile: ImageView
    lateinit var viewLine: View

    init {

        val view = View.inflate(context, R.layout.input_mobile_num, null)
        addView(view)

        tvTip = view.findViewById(R.id.tv_tip)

        editMobile = view.findViewById(R.id.edit_mobile)
        clearMobile = view.findViewById(R.id.clear_mobile)
        viewLine = view.findViewById(R.id.view_line)

        registerListener()
    }

    fun getMobileNum(): String {
        return editMobile.text.toString()
    }

    fun registerListener() {
        // Setting empty text fires the watcher, which hides this button and the error.
        clearMobile.setOnClickListener {
            // 清空内容
            editMobile.setText("")
        }


        editMobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // For example, 12 characters show the error while 11 hide it. Length is the only
            // check, and emptying the field hides both the clear button and the error.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    clearMobile.visibility = View.VISIBLE

                    if (s.length > 11) {
                        showErrorMobile()
                    } else {
                        hideErrorMobile()
                    }
                } else {

                    clearMobile.visibility = View.GONE

                    hideErrorMobile()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

    }

    fun showErrorMobile() {
        tvTip.visibility = VISIBLE

        viewLine.setBackgroundColor(Color.RED)
    }

    fun hideErrorMobile() {
        // INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift when the
        // error appears.
        tvTip.visibility = INVISIBLE
        viewLine.setBackgroundColor(resources.getColor(R.color.color_F5F5F5))
    }
}
